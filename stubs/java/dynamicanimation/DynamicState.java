// Stand-in for the vendor UI library's spring animation (dynamicanimation.DynamicState, which behaves
// like androidx SpringAnimation) over a FloatValueHolder; it runs an androidx SpringAnimation.
package dynamicanimation;

import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;

public class DynamicState extends DynamicAnimation {
    private final SpringAnimation spring;

    public DynamicState(FloatValueHolder holder) {
        spring = new SpringAnimation(holder);
    }

    public DynamicState setSpring(SpringForce force) {
        spring.setSpring(force.toSpring());
        return this;
    }

    public DynamicState addUpdateListener(OnAnimationUpdateListener listener) {
        spring.addUpdateListener((animation, value, velocity) -> listener.onAnimationUpdate(this, value, velocity));
        return this;
    }

    public DynamicState addEndListener(OnAnimationEndListener listener) {
        spring.addEndListener((animation, canceled, value, velocity) -> listener.onAnimationEnd(this, canceled, value, velocity));
        return this;
    }

    public boolean isRunning() {
        return spring.isRunning();
    }

    public void cancel() {
        spring.cancel();
    }

    public DynamicState setStartValue(float value) {
        spring.setStartValue(value);
        return this;
    }

    public void animateToFinalPosition(float position) {
        spring.animateToFinalPosition(position);
    }

    public void skipToEnd() {
        spring.skipToEnd();
    }
}
