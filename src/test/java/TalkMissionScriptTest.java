/*
 * Tests dialog paging, scripts, mission progress and hand-in, partly by walking in the running
 * game and partly by calling a fresh Logic directly once Emu.c() has started the MIDlet. The
 * assertions read mission state from CompleteMission rows: cell 0 holds the state, cell 1 the NPC
 * who takes the mission back, and cell 2 the kill count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalkMissionScriptTest implements C2S_Const {

    /**
     * Builds a 20-cell row like the game's data tables, with empty strings rather than null past
     * the given cells; the given cells alternate attribute names and values.
     */
    private static String[] row(String... cells) {
        String[] r = new String[20];
        for (int i = 0; i < 20; i++) {
            r[i] = i < cells.length ? cells[i] : "";
        }
        return r;
    }

    @Test
    public void talkPagesTheDialogWithPortraitsAndClosesIntoItsPopup() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        // Walking up until blocked stands the player before NPC 2, and FIRE opens the dialog; its
        // first page loads portrait slot 2, its second slot 0, and the last FIRE closes into the
        // mission popup.
        Emu.walk(Emu.UP, () -> false);
        Emu.key(Emu.FIRE);
        Emu.waitFor("NPC 2 speaks", () -> logic.Round == Round_dialog_start);
        assertEquals("帮我收集2颗狼牙。", logic.Npc_dialog);
        Emu.waitFor("speaker's portrait", () -> logic.img_portrait[2] != null);
        Emu.key(Emu.FIRE);
        assertEquals("好的。", logic.Npc_dialog);
        Emu.waitFor("player's portrait", () -> logic.img_portrait[0] != null);
        Emu.key(Emu.FIRE);
        assertEquals(STATE_popup_message, c.STATE);
        assertEquals("接受新任务", logic.popup_message);
        Emu.key(Emu.FIRE);
        assertEquals(STATE_play, c.STATE);
        assertNull(logic.popup_message);
        assertEquals("狼牙", Player_and_NPC.get_value_from_Attribute(logic.TakeMission[0], "name"));
        assertEquals(mission_receive, logic.CompleteMission[0][0]);
    }

    @Test
    public void scriptsRunAtGameStartAndNearAnNpcOrAPoint() {
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        // After newGame the game-start scripts have already run: the player is placed, NPC 9's
        // next dialog is set and the chained second script is finished.
        assertEquals("setplayerxy then moveplayer", 180, p.x);
        assertEquals(196, p.y);
        assertEquals("nextDialog marks NPC 9", "d9a", p.npc_dialog_next[9]);
        assertEquals("next_script ran the chained script", 1, logic.script_if_is_over[1]);

        // The walk left stops once a script takes the game out of Round_play, and settle pages
        // through it, which completes script 2 and hands out the mission.
        Emu.walk(Emu.UP, () -> false);
        Emu.walk(Emu.LEFT, () -> logic.Round != Round_play);
        Emu.settle();
        assertEquals(1, logic.script_if_is_over[2]);
        assertEquals("getMission step", "打怪", Player_and_NPC.get_value_from_Attribute(logic.TakeMission[0], "name"));

        // A point further south triggers script 3, which moves NPC 6 to y 328.
        Emu.walk(Emu.DOWN, () -> p.y >= 380);
        Emu.walk(Emu.RIGHT, () -> logic.Round != Round_play);
        Emu.settle();
        assertEquals(1, logic.script_if_is_over[3]);
        assertEquals("move_npc step", 328, logic.NPC[6].y);
    }

    @Test
    public void killsCompleteAMissionAndTheGiverTakesItBack() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        Emu.walk(Emu.UP, () -> false);
        Emu.walk(Emu.LEFT, () -> logic.Round != Round_play);
        Emu.settle();
        Emu.toField();
        // Killing the three field monsters with their full hp reaches the mission and flags NPC
        // 1's next dialog; back in town, talking to the giver hands it in for 200 gold and clears
        // the flag.
        for (int i = 0; i < 3; i++) {
            Player_and_NPC m = logic.Monster[i];
            logic.AI_under_attack(m, m.hp);
        }
        Emu.settle();
        assertEquals(mission_reach, logic.CompleteMission[0][0]);
        assertEquals("the giver shows the !", "m1done", p.npc_dialog_next[1]);

        Emu.walk(Emu.LEFT, () -> logic.stage == 1);
        Emu.settle();
        Emu.walk(Emu.UP, () -> p.y <= 152);
        Emu.walk(Emu.LEFT, () -> p.x <= 103);
        int gold = p.gold;
        Emu.walk(Emu.UP, () -> false);
        Emu.talk();
        assertEquals(mission_finish, logic.CompleteMission[0][0]);
        assertEquals(gold + 200, p.gold);
        assertEquals("", p.npc_dialog_next[1]);
    }

    @Test
    public void aDialogItemWithAFullPackSaysSo() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        // Filling every slot from 0 to TotalItem - 1 leaves the get_item dialog step nowhere to
        // put the item.
        for (int i = 0; i < c.TotalItem; i++) {
            c.PACK.setElementAt(c.create_NewItem_nomal_by_id(0), i);
        }
        logic.run_Attribute_dialog(row("get_item", "木剑"), logic.NPC[7]);
        assertEquals("背包已满", logic.popup_message);
    }

    @Test
    public void aMoveMapStepEndsOnItsTarget() {
        Emu.c();
        Logic logic = new Logic();
        logic.script_if_is_over = new int[1];
        logic.map.mapx = 30;
        logic.map.mapy = 0;
        // The step may take several calls, so it runs until script_index leaves 0; starting from
        // mapx 30 and mapy 0, the target 100_060 must end at exactly 100 and 60.
        while (logic.script_index == 0) {
            logic.run_Attribute_script(row("move_map", "100_060"), 0);
        }
        assertEquals(100, logic.map.mapx);
        assertEquals(60, logic.map.mapy);
    }

    @Test
    public void dialogTextSplitsIntoSpeakerSideAndSentence() {
        Emu.c();
        Logic logic = new Logic();
        logic.Dialog_reset();
        // # separates sentences and $ separates speaker, side and text, so two sentences fill rows
        // 0 and 1 and row 2 stays null after Dialog_reset.
        logic.Dialog_get_Npc_dialog("1$左侧$你好#0$右侧$再见");
        assertEquals("1", logic.NpcDialog[0][0]);
        assertEquals("左侧", logic.NpcDialog[0][1]);
        assertEquals("你好", logic.NpcDialog[0][2]);
        assertEquals("0", logic.NpcDialog[1][0]);
        assertEquals("再见", logic.NpcDialog[1][2]);
        assertNull(logic.NpcDialog[2][0]);
    }

    @Test
    public void killmonsterCountsOnItsStageAndReachlevelWaitsForTheLevel() {
        Emu.c();
        Logic logic = new Logic();
        logic.player1.get_player_data();
        logic.stage = 2;
        // killmonster 3 on stage 2: two kills give a count of 2, a kill on stage 3 does not
        // complete it, and a third kill on stage 2 reaches it; nextDialog 01_m1done then sets NPC
        // 1's next dialog to m1done.
        logic.TakeMission[0] = row("name", "打怪", "killmonster", "3", "stage", "2", "nextDialog", "01_m1done");
        logic.CompleteMission[0][0] = mission_receive;
        logic.CompleteMission[0][1] = 1;
        logic.run_Attribute_mission(logic.TakeMission[0], 0, "killmonster");
        logic.run_Attribute_mission(logic.TakeMission[0], 0, "killmonster");
        assertEquals(2, logic.CompleteMission[0][2]);
        assertEquals(mission_receive, logic.CompleteMission[0][0]);
        logic.stage = 3;
        logic.run_Attribute_mission(logic.TakeMission[0], 0, "killmonster");
        assertEquals("a kill elsewhere does not complete it", mission_receive, logic.CompleteMission[0][0]);
        logic.stage = 2;
        logic.run_Attribute_mission(logic.TakeMission[0], 0, "killmonster");
        assertEquals(mission_reach, logic.CompleteMission[0][0]);
        assertEquals("m1done", logic.player1.npc_dialog_next[1]);

        // reachlevel 2 stays in the received state at level 1, and it is reached once level is 2,
        // which sets NPC 4's next dialog from 04_m4done.
        logic.TakeMission[1] = row("name", "成长", "reachlevel", "2", "nextDialog", "04_m4done");
        logic.CompleteMission[1][0] = mission_receive;
        logic.CompleteMission[1][1] = 4;
        logic.run_Attribute_mission(logic.TakeMission[1], 1, "reachlevel");
        assertEquals(mission_receive, logic.CompleteMission[1][0]);
        logic.player1.level = 2;
        logic.run_Attribute_mission(logic.TakeMission[1], 1, "reachlevel");
        assertEquals(mission_reach, logic.CompleteMission[1][0]);
        assertEquals("m4done", logic.player1.npc_dialog_next[4]);
    }

    @Test
    public void aWhoFinishMissionIsHandedInToTheOtherNpc() {
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        // This mission is reached as soon as it is taken, with NPC 7 as the one to hand it to;
        // talking to NPC 7 finishes it for 50 gold and puts an item in pack slot 0.
        logic.NPC[6].get_mission("送信", 6);
        assertEquals(mission_reach, logic.CompleteMission[0][0]);
        assertEquals(7, logic.CompleteMission[0][1]);
        assertEquals("m6done", p.npc_dialog_next[7]);
        Emu.settle();
        Emu.walk(Emu.DOWN, () -> p.y >= 300);
        Emu.walk(Emu.RIGHT, () -> p.x >= 200);
        int gold = p.gold;
        Emu.walk(Emu.DOWN, () -> false);
        Emu.talk();
        assertEquals(mission_finish, logic.CompleteMission[0][0]);
        assertEquals(gold + 50, p.gold);
        assertNotNull("get_item put the sword in the pack", Emu.c().PACK.elementAt(0));
        assertTrue(logic.popup_message == null);
    }
}
