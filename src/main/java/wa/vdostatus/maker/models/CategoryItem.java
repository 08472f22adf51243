package wa.vdostatus.maker.models;

/**
 * A category by name. The second value is the category's id for quotes and its thumbnail address
 * for backgrounds.
 */
public class CategoryItem {

    private final String name;
    private final String id;

    public CategoryItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
