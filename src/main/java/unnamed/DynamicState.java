package unnamed;

/**
 * Value/velocity pair of a spring at one moment, with whether the spring has come to rest.
 * SpringForce reuses one instance for every computed step.
 */
public class DynamicState {
    private float value;
    private float velocity;
    private boolean atRest;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public boolean isAtRest() {
        return atRest;
    }

    public void setAtRest(boolean atRest) {
        this.atRest = atRest;
    }
}
