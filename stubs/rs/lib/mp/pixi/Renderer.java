// Stand-in for the maker's engine library (rs.lib.mp): the GL renderer of a stage. Nothing is
// drawn: a render request validates the display tree.
package rs.lib.mp.pixi;

import rs.lib.mp.gl.ui.UiManager;

public class Renderer {
    private final Stage stage;

    public Renderer(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() { return stage; }
    public Stage stage() { return stage; }
    public UiManager getUiManager() { return stage.getUiManager(); }

    public void requestRender() {
        stage.requestValidation();
    }
}
