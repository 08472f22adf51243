package wa.vdostatus.maker.h;

/**
 * An adapter whose items can be dragged to another place or swiped away.
 */
public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
