package yo.lib.mp.model.landscape;

import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi;

/**
 * What a landscape says of itself: its name, its type ("picture" for a photo) how many egg hunt eggs
 * hide in it, its picture and its surprise menu items.
 */
public class LandscapeManifest {
    private String name;
    private String type;
    /**
     * EggHuntModel makes eggs for 0 until this count, so 0 or less hides no eggs.
     */
    private int eggCount;
    /**
     * Starts at -1, so a manifest that never sets a picture reads as having none.
     */
    private int drawableId = -1;
    private LandscapeSurpriseMenuUi surpriseMenuUi;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getEggCount() { return eggCount; }
    public void setEggCount(int eggCount) { this.eggCount = eggCount; }
    /** The picture of the landscape in the app's resources; -1 for none. */
    public int getDrawableId() { return drawableId; }
    public void setDrawableId(int drawableId) { this.drawableId = drawableId; }
    public LandscapeSurpriseMenuUi getSurpriseMenuUi() { return surpriseMenuUi; }
    public void setSurpriseMenuUi(LandscapeSurpriseMenuUi ui) { surpriseMenuUi = ui; }
}
