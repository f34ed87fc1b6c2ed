/*
 * Checks stage travel through gates, and the parsing of a gate's link and block strings. The
 * walking test goes east from stage 1 to stage 2 and back. It then shows the north gate staying
 * shut until a dialog clears road_block, after which the gate leads to stage 3. The second test
 * reaches the private parsers by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class TravelTest implements C2S_Const {

    /**
     * Looks up a private Logic method taking an int direction and a String, makes it accessible
     * and invokes it on the running game's Logic.
     */
    private static Object call(String name, int direction, String s) throws Exception {
        Method m = Logic.class.getDeclaredMethod(name, int.class, String.class);
        m.setAccessible(true);
        return m.invoke(Emu.logic(), direction, s);
    }

    @Test
    public void gatesLeadToTheLinkedStageAndBackAndTheShutGateOpensByDialog() {
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        Emu.walk(Emu.DOWN, () -> p.y >= 260);
        Emu.walk(Emu.RIGHT, () -> p.x >= 388);
        // Reaching x 388 shows the right road sign; entering the field resets that sign to 0 and
        // removes the town NPCs.
        assertEquals("the road sign popped up", 1, logic.sign_show[style_road_sign_right - 52]);
        Emu.walk(Emu.UP, () -> logic.stage != 1);
        Emu.settle();
        assertEquals(2, logic.stage);
        assertEquals("arrives beside the west gate", 65, p.x);
        assertEquals(208, p.y);
        assertEquals(Player_direction_right, p.direction);
        assertNotNull("the field's monsters", logic.Monster[0]);
        assertNull("the town's NPCs are gone", logic.NPC[1].action);
        assertEquals(0, logic.sign_show[style_road_sign_right - 52]);

        // Going back west lands at x 351 facing left, and no field monster remains.
        Emu.walk(Emu.LEFT, () -> logic.stage != 2);
        Emu.settle();
        assertEquals(1, logic.stage);
        assertEquals(351, p.x);
        assertEquals(Player_direction_left, p.direction);
        assertNull(logic.Monster[0]);

        Emu.walk(Emu.UP, () -> p.y <= 152);
        Emu.walk(Emu.LEFT, () -> p.x <= 208);
        Emu.walk(Emu.UP, () -> false);
        assertTrue("on the north gate", p.y <= 40);
        assertEquals("the shut gate does nothing", 1, logic.stage);

        // Talking to the NPC to the left sets road_block to 0_0_0_0; the player then steps right
        // to x 207 and up through the opened gate to stage 3, arriving above its south gate.
        Emu.walk(Emu.DOWN, () -> p.y >= 60);
        Emu.walk(Emu.LEFT, () -> false);
        Emu.talk();
        assertEquals("0_0_0_0", Player_and_NPC.get_value_from_Attribute(logic.transpot_data[0], "road_block"));
        Emu.walk(Emu.RIGHT, () -> p.x >= 207);
        Emu.walk(Emu.UP, () -> logic.stage != 1);
        Emu.settle();
        assertEquals(3, logic.stage);
        assertEquals(208, p.x);
        assertEquals("above the south gate", 355, p.y);
        assertEquals(Player_direction_up, p.direction);
        assertFalse("stage 3's collision map is read", logic.map.Check_Block(90, 200));
        assertTrue(logic.map.Check_Block(200, 300));
    }

    @Test
    public void linkAndBlockReadTheirDirectionsSlot() throws Exception {
        // Slots are read in the order up, down, left, right and split on _: a link returns its
        // two-digit stage, and a block returns 1 for a blocked slot, and an empty string for a 0
        // slot or an empty block.
        String link = "03_00_05_02";
        assertEquals("03", call("Transpot_dir_link", style_transport_up, link));
        assertEquals("00", call("Transpot_dir_link", style_transport_down, link));
        assertEquals("05", call("Transpot_dir_link", style_transport_left, link));
        assertEquals("02", call("Transpot_dir_link", style_transport_right, link));
        String block = "1_0_1_0";
        assertEquals("1", call("Transpot_dir_block", style_transport_up, block));
        assertEquals("", call("Transpot_dir_block", style_transport_down, block));
        assertEquals("1", call("Transpot_dir_block", style_transport_left, block));
        assertEquals("", call("Transpot_dir_block", style_transport_right, block));
        assertEquals("", call("Transpot_dir_block", style_transport_up, ""));
    }
}
