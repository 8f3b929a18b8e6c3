// Stand-in for the vendor UI library's physics animation base (dynamicanimation.DynamicAnimation,
// a renamed copy of androidx DynamicAnimation): the update and end listener types its springs call.
package dynamicanimation;

public abstract class DynamicAnimation {

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }
}
