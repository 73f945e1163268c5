package unnamed;

/**
 * Life-cycle callbacks that the host drives on its loop thread.
 */
public interface GameCallbacks {
    public void onStart();
    public void onResume();
    public void onPause();
    public void onStop();
    public void onResize(int width, int height);
    public void update(float deltaTime);
}
