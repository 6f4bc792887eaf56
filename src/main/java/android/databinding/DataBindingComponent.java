package android.databinding;

/**
 * The component handed to every binding. All binding adapters of the app
 * (LevelIconUtils.setGaussianBlurImage, LevelIconUtils.setCircleImage) are static, so the
 * component declares no adapter getters and any instance, or null, will do.
 */
public interface DataBindingComponent {
}
