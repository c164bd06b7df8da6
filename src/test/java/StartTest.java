/*
 * Starting the game shows the canvas in state 0, then state 10 or 11 with the canvas still shown,
 * then the menu with New game first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsSplashThenTitleThenMenu() throws Exception {
        Host.start("memory");
        GameCanvas canvas = Host.waitFor(GameCanvas.class);
        assertEquals(0, canvas.gameState);
        Host.waitFor(() -> canvas.gameState == 10 || canvas.gameState == 11);
        assertEquals(canvas, Host.current());
        MenuList menu = Host.waitFor(MenuList.class);
        assertEquals("New game", menu.getString(0));
    }
}
