// Stand-in for the vendor UI library's clip-mode switch (clipmode.ClipModeProvider): 0 = clip round
// rects with a path; this host has no smoother outline engine.
package clipmode;

public final class ClipModeProvider {
    private ClipModeProvider() {
    }

    public static int getClipMode() {
        return 0;
    }
}
