/*
 * Drives the shop, pack, equipment, character and mission screens through the running MIDlet by
 * setting menu rows and pressing keys through Emu, then checks gold, pack slots, equipped slots
 * and player stats after each step. Each test first calls Emu.newGame(), so every test starts from
 * a fresh game. Some tests put items straight into PACK or EQUIP instead of walking to the shop,
 * then open the menus with the soft keys. As the asserted states show, the right soft key opens
 * the pause menu, whose row 0 leads to the pack and row 1 to the mission list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PackShopTest implements C2S_Const {

    /** From the start, down and west to the trader (NPC 3), and FIRE through his dialog into the shop. */
    private static void toShop() {
        // Walks down until y reaches 300, then left with a check that never holds, so the second
        // walk ends only after the player has stood still for 700 ms against the trader.
        Player_and_NPC p = Emu.logic().player1;
        Emu.walk(Emu.DOWN, () -> p.y >= 300);
        Emu.walk(Emu.LEFT, () -> false);
        // FIRE starts the trader's dialog; the wait check itself presses FIRE on every poll while
        // the shop is not open, which pages the dialog until it closes into STATE_shop, and it
        // throws after 30 s.
        Emu.key(Emu.FIRE);
        Emu.waitFor("shop", () -> {
            if (Emu.c().STATE != STATE_shop) {
                Emu.key(Emu.FIRE);
            }
            return Emu.c().STATE == STATE_shop;
        });
    }

    /**
     * Finds the ITEM table row whose name attribute equals the given name, so tests can check ids
     * without hard-coding them; fails with the name if no row matches.
     */
    private static int row(String name) {
        String[][] items = Emu.c().ITEM;
        for (int i = 0; i < items.length; i++) {
            if (Player_and_NPC.get_value_from_Attribute(items[i], "name").equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }


    @Test
    public void theShopBuysIntoThePackAndSellsForThePrice() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        toShop();
        assertEquals("杂货", logic.shop);
        // Row 0 of the shop list shows the item and its price, and buying it from a new game's 500
        // gold leaves 470.
        assertEquals("木剑  30金币", c.rows.elementAt(0));
        Emu.select(0);
        assertEquals(470, p.gold);
        item sword = (item) c.PACK.elementAt(0);
        // A bought item's id is its ITEM row plus 1000.
        assertEquals(row("木剑") + 1000, sword.id);

        // With 5 gold the purchase is refused: the message is set, gold stays 5 and pack slot 1
        // stays empty.
        p.gold = 5;
        Emu.select(0);
        assertEquals("金币不足", c.menu_message);
        assertEquals(5, p.gold);
        assertNull(c.PACK.elementAt(1));

        // Slot 0 already holds the sword, so filling slots 1 to TotalItem - 1 leaves no free slot,
        // and the buy fails with gold untouched.
        p.gold = 1000;
        for (int i = 1; i < c.TotalItem; i++) {
            c.PACK.setElementAt(sword, i);
        }
        Emu.select(0);
        assertEquals("背包已满", c.menu_message);
        assertEquals(1000, p.gold);

        // The left soft key switches the shop to selling; selling row 0 pays the item's price and
        // empties slot 0, and the right soft key returns to play and clears logic.shop.
        Emu.key(C2S_Const.KEY_SOFT1);
        assertEquals(STATE_sell, c.STATE);
        Emu.select(0);
        assertEquals(1000 + sword.price, p.gold);
        assertNull(c.PACK.elementAt(0));
        Emu.key(C2S_Const.KEY_SOFT2);
        assertEquals(STATE_play, c.STATE);
        assertNull(logic.shop);
    }

    @Test
    public void equippingRaisesAttackAndSwapsTheOldItemBack() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        // On a new game's empty pack the sword lands in slot 0 and the spear in slot 1.
        item sword = c.create_NewItem_nomal_by_id(row("木剑"));
        item spear = c.create_NewItem_nomal_by_id(row("长枪"));
        c.addItemInPack(sword);
        c.addItemInPack(spear);
        int attack = logic.tool_get_player_attack_num(1);
        Emu.key(C2S_Const.KEY_SOFT2);
        Emu.select(0);
        assertEquals(GAME_MENU_PACK, c.STATE);
        // Using pack row 0 equips the sword in the weapon slot, attack_weapon + 1, for 6 more
        // attack; using row 1 swaps in the spear and puts the sword into the slot the spear left.
        Emu.select(0);
        assertSame(sword, c.EQUIP.elementAt(attack_weapon + 1));
        assertEquals(attack + 6, logic.tool_get_player_attack_num(1));
        assertEquals(weapen_sword, p.weapon);
        Emu.select(1);
        assertSame(spear, c.EQUIP.elementAt(attack_weapon + 1));
        assertSame("the sword is back in the pack", sword, c.PACK.elementAt(1));
        assertEquals(weapen_spear, p.weapon);
        Emu.key(C2S_Const.KEY_SOFT2);
        Emu.key(C2S_Const.KEY_SOFT2);
        assertEquals(STATE_play, c.STATE);

        // Slot 0 is overwritten with armour; two FIREs open the pack and wear it, which must add 4
        // defence.
        item armour = c.create_NewItem_nomal_by_id(row("皮甲"));
        c.PACK.setElementAt(armour, 0);
        int defence = logic.tool_get_player_defence_num();
        Emu.key(C2S_Const.KEY_SOFT2);
        Emu.select(0);
        Emu.select(0);
        assertEquals(defence + 4, logic.tool_get_player_defence_num());
    }

    @Test
    public void medicineHealsAndAPowerItemExpiresAfterItsHits() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        // The medicine goes to slot 0 and the power item to slot 1; from 50 hp the medicine must
        // lift hp to at least 130 and be used up.
        c.addItemInPack(c.create_NewItem_nomal_by_id(row("红药")));
        c.addItemInPack(c.create_NewItem_nomal_by_id(row("力量之源")));
        p.hp = 50;
        Emu.key(C2S_Const.KEY_SOFT2);
        Emu.select(0);
        Emu.select(0);
        assertTrue(p.hp >= 130);
        assertNull(c.PACK.elementAt(0));
        int attack = logic.tool_get_player_attack_num(1);
        Emu.select(1);
        assertEquals(5, logic.power_num);
        assertEquals(600, logic.power_time);
        assertEquals(attack + 30, logic.tool_get_player_attack_num(1));
        // A monster sharing the player's sprite table takes five hits, which must use up the power
        // item's five charges, leaving EQUIP slot 0 empty and attack back where it was.
        Player_and_NPC m = new Player_and_NPC(101, 0, 0, 2);
        m.action = p.action;
        for (int i = 0; i < 5; i++) {
            logic.AI_under_attack(m, 1);
        }
        assertNull("used up", c.EQUIP.elementAt(0));
        assertEquals(attack, logic.tool_get_player_attack_num(1));
    }

    @Test
    public void equipmentEffectsFeedThePlayersEffectsByGroupsOfFive() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        item ring = c.create_NewItem_nomal_by_id(row("布帽"));
        ring.effect_1 = 3;   // strength +3
        ring.effect_2 = 7;   // hp +2
        ring.effect_3 = 15;  // mp +5
        ring.effect_4 = 24;  // damage reduction +8
        item armour = c.create_NewItem_nomal_by_id(row("皮甲"));
        armour.effect_1 = 18; // life steal +6
        armour.effect_2 = 6;  // hp +1
        // Effects are summed over the equipped slots: hp is 2 from the hat plus 1 from the armour,
        // giving 3. Clearing slot 2 and recounting leaves only the armour, so strength is 0 and hp
        // is 1.
        c.EQUIP.setElementAt(ring, 2);
        c.EQUIP.setElementAt(armour, 3);
        c.runEquipEffect();
        assertEquals(3, p.effect_strenth);
        assertEquals(3, p.effect_hp);
        assertEquals(5, p.effect_mp);
        assertEquals(6, p.effect_xi_hp);
        assertEquals(8, p.effect_no_damage);
        c.EQUIP.setElementAt(null, 2);
        c.runEquipEffect();
        assertEquals(0, p.effect_strenth);
        assertEquals(1, p.effect_hp);
    }

    @Test
    public void characterScreenSpendsLevelUpPoints() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        Emu.key(C2S_Const.KEY_SOFT1);
        assertEquals(GAME_MENU_STATE, c.STATE);
        assertEquals("等级 1  经验 0/50", c.head.elementAt(0));
        Emu.select(0);
        assertEquals("没有升级点数", c.menu_message);
        assertEquals(22, p.strength);
        // With no points, row 0 only shows a message; with 3 points each of rows 0 to 2 spends
        // one, taking strength from 22 to 23, max hp to 185 and max mp to 155.
        p.levelup_point = 3;
        Emu.select(0);
        Emu.select(1);
        Emu.select(2);
        assertEquals(23, p.strength);
        assertEquals(185, p.maxhp);
        assertEquals(155, p.maxmp);
        assertEquals(0, p.levelup_point);
        assertEquals("力量 23  金币 500", c.head.elementAt(3));
        Emu.key(C2S_Const.KEY_SOFT2);
        assertEquals(STATE_play, c.STATE);
    }

    @Test
    public void missionListShowsEachTakenMissionAndItsState() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        // NPC 6 hands out the mission directly, without a talk; its list row shows the name and
        // the mission state, and the right soft key goes back to the pause menu.
        logic.NPC[6].get_mission("送信", 6);
        Emu.settle();
        Emu.key(C2S_Const.KEY_SOFT2);
        Emu.select(1);
        assertEquals(GAME_MENU_MISSION, c.STATE);
        assertEquals("送信  完成", c.rows.elementAt(0));
        Emu.key(C2S_Const.KEY_SOFT2);
        assertEquals(STATE_pause, c.STATE);
    }
}
