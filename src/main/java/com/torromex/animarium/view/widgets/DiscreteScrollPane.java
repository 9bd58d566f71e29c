/*
 * Horizontal scroll pane that snaps to one element of its list at a time. actors mirrors the
 * backing table's cells in order. getPosition maps the scroll offset to the index whose slot holds
 * the pane centre, and getActorCoord maps an index back to the offset that centres it. While the
 * user pans, scrollX reports index changes to the selection callback and sets a flag. The first
 * draw after panning stops then steps left, right or stays, through moveTo. Hidden actors take no
 * width and are skipped when stepping.
 */
package com.torromex.animarium.view.widgets;

import com.annimon.stream.Stream;
import com.badlogic.ScrollPane;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Predicate;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Pair;
import com.torromex.animarium.view.Callback;
import com.torromex.animarium.view.ScrollAction;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollPane<T extends Actor> extends ScrollPane {

    private static final String TAG = DiscreteScrollPane.class.getSimpleName();

    /**
     * lastPosition is the index last snapped to; scrollPosition is the last index reported to the
     * selection callback, by a snap or during panning. They differ after a pan has crossed into
     * another element, and moveTo uses that to snap there.
     */
    private int lastPosition = -1;
    private int scrollPosition = -1;

    protected List<T> actors = new ArrayList<>();
    private Table table = new Table();

    /**
     * Minimum distance from the current element's centre that counts as a swipe to a neighbour;
     * each snap resets it to 20% of the target's width.
     */
    private float sensitivity = IdiotsGame.getWorldWidth() * .2f;
    private float padding;
    private float bottomPadding;
    private float paddingBetweenElements = 0f;
    private float paneHeight;

    private Predicate<T> outOfBorderPredicate;

    /**
     * Set while a pan moves the pane and cleared by draw once panning stops, so the snap decision
     * runs once per gesture.
     */
    private boolean scroll;
    private Callback<Void> scrollListener;
    boolean scrolled;
    private Callback<T> selectActorCallback;

    private static final float SCROLL_TIME = .05f;

    public static float getScrollTime() {
        return SCROLL_TIME;
    }

    public void setPadding(float padding) {
        this.padding = padding;
        table.padLeft(padding);
        table.padRight(padding);
        table.padBottom(bottomPadding);
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
        table.padBottom(bottomPadding);
    }

    public void setPaneHeight(float height) {
        paneHeight = height;
    }

    public void setOutOfBorderPredicate(Predicate<T> predicate) {
        outOfBorderPredicate = predicate;
    }

    public void setPaddingBetweenElements(float padding) {
        paddingBetweenElements = padding;
    }

    public void setDiscreteListener(Callback<T> function) {
        selectActorCallback = function;
    }

    public void setScrollListener(Callback<Void> callback) {
        scrollListener = callback;
    }

    public void scrollToNext() {
        scrollToPosition(normalizePosition(skipHiddenRight(getPosition() + 1)));
    }

    private int skipHiddenRight(int position) {
        // Steps right over hidden actors but never past the last index; a negative position is
        // returned unchanged, and normalizePosition may still walk back left if the last actor is
        // hidden.
        while (position >= 0 && position < actors.size() - 1 && !actors.get(position).isVisible()) {
            position++;
        }
        return position;
    }

    public void scrollToPrevious() {
        scrollToPosition(normalizePosition(getPosition() - 1));
    }

    @Override
    protected void scrollX(float pixelsX) {
        super.scrollX(pixelsX);

        // Fires on every scroll step; selection updates and the gesture flag apply only while the
        // user is panning.
        if (scrollListener != null) {
            scrollListener.call(null);
        }

        if (selectActorCallback != null && isPanning()) {
            callSelector();
        }

        if (!scroll && isPanning())
            scroll = true;
    }

    protected void callSelector() {
        int position = getPosition();
        // Reports only index changes, so a pan that stays within one element fires the callback
        // once.
        if (position != scrollPosition) {
            T actor = actors.get(position);
            scrollPosition = position;
            selectActorCallback.call(actor);
        }
    }

    public Pair<Boolean, Boolean> checkOutsideActions() {
        // The selected element, which the selection callback gets before the pane has moved to it.
        int position = scrollPosition >= 0 ? scrollPosition : getPosition();
        float scrollX = getActorCoord(position);
        boolean leftAction = false;
        boolean rightAction = false;

        // Counts shown actors whose left edge lies strictly inside the range visible there.
        int elementOnScreen = (int) Stream.of(actors)
                .filter(actor -> actor.isVisible() && actor.getX() > scrollX && actor.getX() < scrollX + getWidth())
                .count();

        if (outOfBorderPredicate != null) {
            // Example: position 5 with 3 elements counted on screen gives 5 - 1 = 4, so indices 0
            // to 3 are tested on the left and, below, 7 to the end on the right.
            int rightBorder = position - elementOnScreen / 2;
            if (position > 0 && rightBorder > 0) {
                for (T leftActor : actors.subList(0, rightBorder)) {
                    if (outOfBorderPredicate.evaluate(leftActor)) {
                        leftAction = true;
                        break;
                    }
                }
            }
            int leftBorder = position + 1 + elementOnScreen / 2;
            // A border equal to size yields an empty sublist; a larger one would throw, hence the
            // bound.
            if (leftBorder <= actors.size()) {
                for (T rightActor : actors.subList(leftBorder, actors.size())) {
                    if (outOfBorderPredicate.evaluate(rightActor)) {
                        rightAction = true;
                        break;
                    }
                }
            }
        }

        return new Pair<>(leftAction, rightAction);
    }

    public DiscreteScrollPane() {
        super(new Table());
        table = (Table) getWidget();

        setHeight(paneHeight);
        // With smooth scrolling and fling off, releasing a pan leaves the pane where it is, and
        // draw can snap from there.
        setSmoothScrolling(false);
        setFlingTime(0);
    }

    public DiscreteScrollPane(Table widget) {
        super(widget);
        table = widget;
    }

    public void scrollToActor() {
        if (!actors.isEmpty()) {
            int position = getPosition();
            scrollToPosition(position);
        }
    }

    public void scrollToPosition(int position) {
        float actorCoord = getActorCoord(position);
        // When the pane is already at the target offset, nothing happens: no action, no position
        // update and no callback.
        if (Float.compare(getScrollX() - actorCoord, 0) != 0) {
            addAction(new ScrollAction(actorCoord, SCROLL_TIME, Interpolation.pow5));
            this.setSensitivity(actors.get(position).getWidth() * .2f);
            lastPosition = position;
            scrollPosition = position;
            if (selectActorCallback != null) {
                selectActorCallback.call(actors.get(position));
            }
        }
    }

    /**
     * Get X coord for Actor by position in list
     *
     * @param position - position in list
     * @return - x coord
     */
    public float getActorCoord(int position) {
        // Adds width plus gap for each visible actor before position, then half this actor's width
        // and half a gap to reach its centre, and subtracts half the pane width to centre it.
        // Example: padding 20, pane 400, gap 10, widths 100: position 2 gives 220 + 50 + 5 + 20 -
        // 200 = 95.
        float leftPadding = Stream.of(actors).limit(position).filter(T::isVisible).reduce((float) 0, (p, t) -> p + t.getWidth() + paddingBetweenElements);
        float f = padding - getWidth() / 2f;
        return actors.get(position).getWidth() / 2 + f + leftPadding + paddingBetweenElements / 2;
    }

    private int normalizePosition(int position) {
        // Clamps into 0..size-1, then walks left past hidden actors, stopping at 0 even if that
        // one is hidden. The list must not be empty, as actors.get(-1) would throw.
        if (position < 0)
            position = 0;
        else if (position >= actors.size())
            position = actors.size() - 1;

        Actor actor = actors.get(position);
        while (!actor.isVisible() && position > 0) {
            position--;
            actor = actors.get(position);
        }

        return position;
    }

    /**
     * Return position of {@link ScrollPane#getScrollX()}
     *
     * @return position of {@link ScrollPane#getScrollX()}(index of element in actors)
     */
    public int getPosition() {
        int position;

        // Offset of the pane centre from the first slot; each visible slot is subtracted until the
        // value goes negative. In the getActorCoord example, 95 gives 275, then 165, 55 and -55,
        // stopping at index 2.
        float scroll = getScrollX() - padding + getWidth() / 2;
        position = 0;
        for (T actor : actors) {
            if (actor.isVisible()) {
                scroll -= actor.getWidth() + paddingBetweenElements;
            }
            if (scroll < 0)
                break;
            position++;
        }

        return normalizePosition(position);
    }

    /**
     * Return position of actor in ScrollPane
     *
     * @param actor - element
     * @return - position or -1
     */
    public int getPosition(T actor) {
        // Matches with equals through indexOf; returns -1 for an actor never added.
        return actors.indexOf(actor);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the table the same size as the pane; the null check covers calls made while the
        // superclass constructor runs, before table is assigned.
        if (table != null) {
            table.setSize(getWidth(), getHeight());
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if (table != null) {
            table.setSize(width, height);
        }
    }

    public Cell<T> addElement(T actor) {
        actors.add(actor);
        return makeCell(actor);
    }

    private Cell<T> makeCell(T actor) {
        // Hidden actors get zero-width cells with no gap, and visible ones half a gap on each
        // side, matching the widths getActorCoord and getPosition count.
        return !actor.isVisible() ? table.add(actor).width(0) : table.add(actor).padLeft(paddingBetweenElements / 2).
                width(actor.getWidth()).padRight(paddingBetweenElements / 2);
    }

    public void updateElementsWidth() {
        // Table.clear() also resets the table's padding, so setPadding reapplies it before the
        // cells are rebuilt with current widths and visibility.
        table.clear();
        setPadding(padding);
        for (T actor : actors) {
            makeCell(actor);
        }
        scrollToActor();
    }

    public Table getTable() {
        return table;
    }

    public void moveTo(Direction direction) {
        int position;
        // Equal means no pan selected another element, so the step starts from the last snap.
        // Otherwise the pane snaps to the element the pan already selected, whatever the
        // direction. SAME_PLACE keeps lastPosition.
        if (lastPosition == scrollPosition) {
            position = lastPosition;
            switch (direction) {
                case LEFT:
                    position--;
                    break;
                case RIGHT:
                    position = skipHiddenRight(position + 1);
                    break;
            }
        } else {
            position = scrollPosition;
        }

        position = normalizePosition(position);
        scrollToPosition(position);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!scrolled) {
            // Snaps to the element under the current offset once, on the first draw.
            scrollToActor();
            scrolled = true;
        }

        if (scroll && !isPanning()) {
            float previousX = getActorCoord(getPosition());
            scroll = false;
            Direction direction;
            // Example: with sensitivity 20 and a centre offset of 95, releasing at 120 steps
            // right, at 70 steps left, and at 100 snaps back.
            if (Math.abs(getScrollX() - previousX) > sensitivity) {
                if (getScrollX() > previousX) {
                    direction = Direction.RIGHT;
                } else
                    direction = Direction.LEFT;
            } else
                direction = Direction.SAME_PLACE;
            moveTo(direction);
        }
    }

    @Override
    protected void visualScrollX(float pixelsX) {
        // Skips the visual update while X scrolling is disabled.
        if (!isScrollingDisabledX()) {
            super.visualScrollX(pixelsX);
        }
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public enum Direction {
        LEFT,
        RIGHT,
        SAME_PLACE
    }

}
