/*
 * Checks starting a game, walking and running, and splitting a packed image resource, all through
 * the running MIDlet. The first test also paints one frame to an off-screen image. It then swaps
 * in a Player that records its calls, to see the music stopped and started again when the stage
 * reloads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartAndMoveTest implements C2S_Const {

    @Test
    public void newGameLoadsStageOneWithNpcsHudAndMusic() {
        Main c = Emu.c();
        c.change_state(STATE_mianmenu);
        assertEquals("新游戏", c.rows.elementAt(0));
        // The music is stopped first, so the STARTED state asserted later has to come from the new
        // game.
        c.StopSound();
        Emu.key(Emu.FIRE);
        Emu.waitFor("loading", () -> c.logic.Round != Round_load || c.logic.loading_bar > 0);
        Emu.settle();
        Logic logic = c.logic;
        assertEquals(1, logic.stage);
        assertEquals(Round_play, logic.Round);
        assertNotNull("town NPC placed", logic.NPC[1].action);
        assertNotNull("sprite table", logic.player1.action);
        assertEquals(1, logic.player1.level);
        assertEquals(Main.COMMMAND_state, c.command_left);
        assertEquals(Main.COMMMAND_menu, c.command_right);
        assertEquals(Player.STARTED, c.sound.getState());
        assertTrue("gamestart script finished", logic.script_if_is_over[0] == 1 && logic.script_if_is_over[1] == 1);
        // Painting to an image the size of the screen runs the map and HUD drawing; the test needs
        // only that it finish without throwing.
        Image screen = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
        c.paint(screen.getGraphics());

        final StringBuffer calls = new StringBuffer();
        c.sound = new Player() {
            public void setLoopCount(int count) {
            }

            public void start() {
                calls.append("start ");
            }

            public void stop() {
                calls.append("stop ");
            }

            public int getState() {
                return 0;
            }
        };
        // Sending the game back to Round_load must call stop and then start on the current Player,
        // each once and in that order.
        logic.changeRound(Round_load);
        Emu.waitFor("reload", () -> calls.toString().equals("stop start "));
        Emu.settle();
    }

    @Test
    public void arrowsTurnWalkFollowWithCameraAndStopAtTheWall() {
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        assertEquals(180, p.x);
        assertEquals(196, p.y);
        // Holding right for 2.5 s moves the player from x 180 until the block stops him at 228,
        // and he is standing again after the key is released.
        Emu.hold(Emu.RIGHT, 2500);
        assertEquals(Player_direction_right, p.direction);
        assertEquals("the block east of the start stops the player", 228, p.x);
        assertTrue("camera follows", logic.map.mapx > 0);
        assertEquals(Player_state_stand, p.state);

        Main c = Emu.c();
        c.keyPressed(Emu.LEFT);
        Emu.waitFor("turn left", () -> p.direction == Player_direction_left);
        c.keyReleased(Emu.LEFT);
        // A second press of the direction just released sets the run flag.
        c.keyPressed(Emu.LEFT);
        assertTrue("second press of the same direction runs", logic.run);
        c.keyReleased(Emu.LEFT);
    }

    @Test
    public void packedResourceSplitsIntoItsImages() {
        Emu.c();
        // common.bin holds two images, 70 by 9 and 240 by 34; a missing resource yields null.
        Image[] img = new ImageLoader().CreatPng("/common.bin");
        assertEquals(2, img.length);
        assertEquals(70, img[0].getWidth());
        assertEquals(9, img[0].getHeight());
        assertEquals(240, img[1].getWidth());
        assertEquals(34, img[1].getHeight());
        assertNull(new ImageLoader().CreatPng("/no_such.bin"));
    }
}
