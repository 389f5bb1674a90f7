package unnamed;

/**
 * State of the game being played: set by GameScene, abandoned by MainMenu.
 */
public final class GameSession {

    public static final int NONE = 0;
    public static final int IN_PROGRESS = 1;
    public static final int OVER = 2;
    public static final int ABANDONED = 3;

    public static GameSession current = new GameSession();

    /**
     * One shared session through current. GameScene moves it to IN_PROGRESS and OVER; MainMenu
     * moves it to ABANDONED.
     */
    public int status = NONE;
}
