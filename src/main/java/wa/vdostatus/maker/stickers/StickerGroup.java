package wa.vdostatus.maker.stickers;

/**
 * One text sticker's entry in EditorActivity.stickerList: the view that holds it and whether it is
 * in use. StickerView also hands one to onStickerTextEdit when a text sticker is double tapped.
 */
public class StickerGroup {
    private StickerView view;
    private Boolean active;

    public void setView(StickerView view) {
        this.view = view;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
