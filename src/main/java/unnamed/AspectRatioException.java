package unnamed;

/**
 * Thrown when you try to construct a {@link KenBurnsAnimation} with
 * two {@link android.graphics.RectF} instances that have distinctly different aspect ratios.
 */
public class AspectRatioException extends RuntimeException {

    private static final long serialVersionUID = 234608108593115395L;

    public AspectRatioException() {
        super("Can't perform Ken Burns effect on rects with distinct aspect ratios!");
    }

}
