// Stand-in for the maker's animation library: tweens of a display object's position.
package tween;

import animation.FloatAnimator;
import animation.Tween;
import kotlin.Unit;
import rs.lib.mp.pixi.DisplayObject;

public final class TweenFactory {
    private TweenFactory() {
    }

    public static Tween forY(DisplayObject object) {
        return new Tween(object::getY, y -> { object.setY(y); return Unit.INSTANCE; });
    }

    public static FloatAnimator createXAnimator(DisplayObject object) {
        return new FloatAnimator(object::getX, x -> { object.setX(x); return Unit.INSTANCE; });
    }
}
