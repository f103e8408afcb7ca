// Stand-in for the maker's animation library: a tween of one float property.
package animation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class FloatAnimator extends Tween {
    public FloatAnimator(Function0<Float> getter, Function1<Float, Unit> setter) {
        super(getter, setter);
    }
}
