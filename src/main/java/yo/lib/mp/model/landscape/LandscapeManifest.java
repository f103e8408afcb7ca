package yo.lib.mp.model.landscape;

/**
 * What a landscape says of itself: its name, its type ("picture" for a photo) and how many egg
 * hunt eggs hide in it.
 */
public class LandscapeManifest {
    private String name;
    private String type;
    private int eggCount;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getEggCount() { return eggCount; }
    public void setEggCount(int eggCount) { this.eggCount = eggCount; }
}
