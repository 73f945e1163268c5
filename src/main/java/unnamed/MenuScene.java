package unnamed;

/**
 * A menu scene opened over another; going back returns to the scene it replaced.
 */
public class MenuScene extends Screen {
    public void goBack() {
        AppController.getInstance().resumeScene();
    }
}
