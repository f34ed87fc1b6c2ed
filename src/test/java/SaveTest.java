/*
 * Saves a game built up through several systems and checks that Continue on the main menu restores
 * each of them. It also checks that Continue with no save record store stays on the main menu and
 * shows a message. Before saving, the first test sets a mission, an equipped item with an effect,
 * a pack item, a kill, the position, the gold and a road block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest implements C2S_Const {


    @Test
    public void saveThenContinueRestoresTheGame() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        logic.NPC[1].get_mission("打怪", 1);
        Emu.settle();
        // Item 1 with effect_1 set to 7 is equipped from pack slot 0, which leaves item 4 in slot
        // 1; pause-menu row 2 then saves and row 4 returns to the main menu.
        item spear = c.create_NewItem_nomal_by_id(1);
        spear.effect_1 = 7;
        c.addItemInPack(spear);
        c.addItemInPack(c.create_NewItem_nomal_by_id(4));
        Emu.key(KEY_SOFT2);
        Emu.select(0);
        Emu.select(0);
        Emu.key(KEY_SOFT2);
        Emu.key(KEY_SOFT2);
        Emu.toField();
        logic.AI_under_attack(logic.Monster[0], logic.Monster[0].hp);
        Player_and_NPC walker = p;
        Emu.walk(Emu.RIGHT, () -> walker.x >= 100);
        p.gold = 777;
        logic.transpot_data[0][7] = "0_0_0_0";
        // These values are recorded after the move into the field, so the reloaded game is
        // compared with exactly what was saved.
        int x = p.x, y = p.y, level = p.level, kills = logic.CompleteMission[0][2];
        Emu.key(KEY_SOFT2);
        Emu.select(2);
        assertEquals("存档成功", c.menu_message);
        Emu.select(4);
        assertEquals(STATE_mianmenu, c.STATE);

        Emu.select(1);
        Emu.settle();
        logic = c.logic;
        p = logic.player1;
        assertEquals(2, logic.stage);
        assertNotNull("the saved stage's monsters", logic.Monster[0]);
        assertNull("not stage 1's NPCs", logic.NPC[1].action);
        assertEquals(x, p.x);
        assertEquals(y, p.y);
        assertEquals(level, p.level);
        assertEquals(777, p.gold);
        assertEquals(weapen_spear, p.weapon);
        item equipped = (item) c.EQUIP.elementAt(attack_weapon + 1);
        assertEquals(spear.id, equipped.id);
        assertEquals(7, equipped.effect_1);
        // The restored spear's effect_1 of 7 must give effect_hp 2 again.
        assertEquals("effects recounted", 2, p.effect_hp);
        assertEquals(1004, ((item) c.PACK.elementAt(1)).id);
        assertEquals("打怪", Player_and_NPC.get_value_from_Attribute(logic.TakeMission[0], "name"));
        assertEquals(mission_receive, logic.CompleteMission[0][0]);
        assertEquals(kills, logic.CompleteMission[0][2]);
        assertEquals("d9a", p.npc_dialog_next[9]);
        assertEquals(1, logic.script_if_is_over[0]);
        assertEquals("0_0_0_0", Player_and_NPC.get_value_from_Attribute(logic.transpot_data[0], "road_block"));
    }

    @Test
    public void continueWithoutASaveSaysSo() throws Exception {
        Main c = Emu.c();
        try {
            // A missing store throws, and the exception is ignored; either way no save exists when
            // Continue is chosen.
            RecordStore.deleteRecordStore("save");
        } catch (Exception e) {
        }
        c.change_state(STATE_mianmenu);
        Emu.select(1);
        assertEquals(STATE_mianmenu, c.STATE);
        assertEquals("没有存档", c.menu_message);
    }
}
