// Stand-in for the maker's UI toolkit: a control that shows one control, its content, and takes
// its size.
package rs.lib.mp.ui;

import rs.lib.mp.gl.ui.UiControl;

public class ContentControl extends UiControl {
    private final UiControl content;

    public ContentControl(UiControl content) {
        this.content = content;
        addChild(content);
    }

    public UiControl getContent() { return content; }

    @Override
    protected void doLayout() {
        content.validate();
        setSizeInternal(content.getWidth(), content.getHeight(), false);
    }
}
