// Stand-in for the vendor effect engine's render settings (p2): four switches handed to the shader
// view along with an effect.
package p2;

public class CozRenderConfig {
    public final boolean first;
    public final boolean second;
    public final boolean third;
    public final boolean fourth;

    public CozRenderConfig(boolean first, boolean second, boolean third, boolean fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
