package unnamed;

/**
 * The first scene: the splash image with the loading bar, while the client loads what it needs
 * one step a frame. When the bar is full, SplashScreen switches to the front end.
 */
public class Client extends Display {
    public static Sprite splashImage;
    public LoadingScreen loadingScreen;
    public SplashScreen splash;
    private int step;

    public Client() {
        // the text styles are needed before anything is drawn
        TextStyle.resetStates();
        splashImage = new Sprite(FrameGraphics.getViewWidth(), FrameGraphics.getViewHeight());
        Environment.progressFill = new Sprite(8, 13);
        Environment.progressFrame = new Sprite(8, 26);
        this.splash = new SplashScreen(this);
        this.loadingScreen = this.splash.progressBar;
        this.showDialog(this.splash);
    }

    @Override
    public void onFrameStart() {
        super.onFrameStart();
        if (this.loadingScreen == null) {
            return;
        }
        switch (this.step++) {
            case 0:
                ClientContext.background = ModInfo.loadBackground();
                break;
            case 1:
                UiPanel.icon = Sprite.load(419, 50, 50);
                break;
            default:
                // everything is loaded: the bar runs to the end
                this.splash.skipAnimation(true);
                return;
        }
        this.loadingScreen.increment();
    }

    @Override
    public void paint(FrameGraphics g) {
        g.drawRegion(splashImage, 0, 0, splashImage.width, splashImage.height, 0, AppController.getInstance().width / 2, AppController.getInstance().height / 2, FrameGraphics.getViewWidth(), FrameGraphics.getViewHeight(), 3);
    }
}
