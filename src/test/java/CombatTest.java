/*
 * JUnit tests that play the game through the `Emu` helper: they start a new game, move to the
 * field, press keys and wait for conditions. They check combo attacks and counter-attacks, the
 * energy skill, experience and level-up, drops and respawning, the damage rule, rescue versus game
 * over, and that a new game starts clean. The `Main` obtained from `Emu.c()` stays valid across
 * `Emu.newGame` calls, so a test can keep checking `c.STATE` after starting again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest implements C2S_Const {

    /** Puts field monster 0 just east of the player, where the player faces on arrival. */
    private static Player_and_NPC monsterInFront(Logic logic) {
        // Setting `init_x` and `init_y` as well as the position makes this spot the monster's home
        // position too.
        Player_and_NPC p = logic.player1;
        Player_and_NPC m = logic.Monster[0];
        m.x = m.init_x = p.x + 24;
        m.y = m.init_y = p.y;
        return m;
    }

    /**
     * Keeps pressing FIRE and records the highest pose and combo count seen, because both may drop
     * back before the check runs; pose 2 means a second attack was chained.
     */
    @Test
    public void fireChainsAttacksThatHitAndMonstersStrikeBack() {
        Emu.newGame();
        Logic logic = Emu.toField();
        Player_and_NPC p = logic.player1;
        Player_and_NPC m = monsterInFront(logic);
        int[] seen = {0, 0};
        Emu.waitFor("a hit lands, counts in the combo, and FIRE chains the next skill", () -> {
            Emu.key(Emu.FIRE);
            seen[0] = Math.max(seen[0], p.pose);
            seen[1] = Math.max(seen[1], logic.kick_num);
            return m.hp < m.maxhp && seen[0] >= 2 && seen[1] >= 1;
        });
        Emu.waitFor("the monster strikes back", () -> p.hp < p.maxhp);
    }

    /**
     * In town the skill key leaves energy at the starting 150. In the field the check allows up to
     * 2 energy regained between the press and the assert. The x5 check runs only if the skill hit:
     * with defence 30 it needs at least 5 * (20 - 3) = 85, capped at the monster's HP.
     */
    @Test
    public void specialSkillCostsMpOnlyInTheFieldAndHitsFiveTimesHarder() {
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        Emu.key(Emu.KEY_1);
        assertEquals("no skill in town", 150, p.mp);
        Emu.toField();
        p.mp = 150;
        Emu.key(Emu.KEY_1);
        assertTrue("costs mp", p.mp <= 150 - Main.SKILL_MP + 2);
        p.lucky = -1;
        p.rate = 200;
        p.strength = 0;
        p.attack_min = p.attack_max = 20;
        Player_and_NPC m = monsterInFront(logic);
        int hp = m.hp;
        Emu.waitFor("skill over", () -> p.skill == 0);
        if (m.hp < hp) {
            assertFalse("the boosted first hit is used up", logic.use_skill);
            assertTrue("first claw hit x5", hp - m.hp >= Math.min(hp, 5 * (20 - m.defence / 10)));
        }
        p.mp = 10;
        Emu.key(Emu.KEY_1);
        assertEquals("too little mp", 10, p.mp);
        assertEquals(0, p.skill);
    }

    /**
     * One hit equal to the monster's HP kills it and moves the player to level 2 with the values
     * below. A drop with an id above 3000 is gold, so the player walks right until it is picked
     * up. Then either gold has risen or the item sits in pack slot 0.
     */
    @Test
    public void aKillGivesExpLevelsUpAndLeavesADropThatComesBackLater() {
        Emu.newGame();
        Main c = Emu.c();
        Logic logic = Emu.toField();
        Player_and_NPC p = logic.player1;
        Player_and_NPC m = monsterInFront(logic);
        int gold = p.gold;
        logic.AI_under_attack(m, m.hp);
        assertEquals(Player_state_dead, m.state);
        assertEquals(2, p.level);
        assertEquals(0, p.exp);
        assertEquals(100, p.nextlevel_exp);
        assertEquals(3, p.levelup_point);
        assertEquals(185, p.maxhp);
        assertNotNull("a drop", m.it);
        boolean isGold = m.it.id > 3000;
        Emu.walk(Emu.RIGHT, () -> m.state == Player_state_disappear);
        assertTrue(isGold ? p.gold > gold : c.PACK.elementAt(0) == m.it);
        m.disappear_time = 200;
        Emu.waitFor("the monster comes back", () -> m.state == Player_state_stand);
        assertEquals(m.maxhp, m.hp);
    }

    /**
     * Builds a drop 20 times with the same arguments and expects every result to be gold, so this
     * case never yields an item.
     */
    @Test
    public void aDropWithNoItemRowInReachIsGold() {
        Logic logic = Emu.newGame();
        for (int i = 0; i < 20; i++) {
            assertTrue(new item(logic.ITEM, "50", logic.EFFECT, "0", 0, 0).id > 3000);
        }
    }

    /**
     * With the threshold raised to 10000 the experience gained stays below it, so the level stays
     * 1 and the amount gained is fully visible in `p.exp`.
     */
    @Test
    public void expBelowTheThresholdDoesNotLevelUp() {
        Emu.newGame();
        Logic logic = Emu.toField();
        Player_and_NPC p = logic.player1;
        p.nextlevel_exp = 10000;
        Player_and_NPC m = logic.Monster[1];
        logic.AI_under_attack(m, m.hp);
        assertEquals(1, p.level);
        assertEquals((m.get_Monster_exp_for_Level(m.ID, m.level)) * 50, p.exp);
    }

    /**
     * With zero strength and attack fixed at 20, defence 50 takes off a tenth, giving 20 - 50 / 10
     * = 15. A damage reduction of 4 against a hit of 3 leaves HP unchanged.
     */
    @Test
    public void damageIsAttackLessATenthOfDefence() {
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        p.strength = 0;
        p.attack_min = p.attack_max = 20;
        Player_and_NPC m = new Player_and_NPC(101, 0, 0, 2);
        m.defence = 50;
        assertEquals(15, logic.AI_get_player_damage(m));
        p.effect_no_damage = 4;
        int hp = p.hp;
        logic.AI_under_attack(p, 3);
        assertEquals("reduced to nothing", hp, p.hp);
    }

    /**
     * The starting 500 gold pays exactly one rescue, leaving 0 gold and full HP. A second death
     * with 0 gold makes "yes" end the game. Choosing "no" with 5000 gold ends the game without
     * spending anything. The labels are set directly after the first round so that the key press
     * does not depend on when the popup sets them.
     */
    @Test
    public void deathOffersRescueForGoldOrEndsTheGame() {
        Main c = Emu.c();
        Logic logic = Emu.newGame();
        Player_and_NPC p = logic.player1;
        logic.AI_under_attack(p, p.hp);
        Emu.waitFor("rescue popup", () -> c.STATE == STATE_popup_yes_or_no);
        Emu.waitFor("yes/no labels", () -> c.command_left == Main.COMMMAND_yes);
        Emu.key(C2S_Const.KEY_SOFT1);
        assertEquals(STATE_play, c.STATE);
        assertEquals(0, p.gold);
        assertEquals(p.maxhp, p.hp);
        assertEquals(Player_state_stand, p.state);

        logic.AI_under_attack(p, p.hp);
        Emu.waitFor("rescue popup", () -> c.STATE == STATE_popup_yes_or_no);
        c.command_left = Main.COMMMAND_yes;
        Emu.key(C2S_Const.KEY_SOFT1);
        assertEquals("too little gold is game over", STATE_mianmenu, c.STATE);

        logic = Emu.newGame();
        p = logic.player1;
        p.gold = 5000;
        logic.AI_under_attack(p, p.hp);
        Emu.waitFor("rescue popup", () -> c.STATE == STATE_popup_yes_or_no);
        c.command_right = Main.COMMMAND_no;
        Emu.key(C2S_Const.KEY_SOFT2);
        assertEquals(STATE_mianmenu, c.STATE);
        assertEquals(5000, p.gold);
    }

    /**
     * A mission is taken and the player dies in the field; after choosing "no", a new game must be
     * back at stage 1, with no monsters or missions, empty dialog flags, starting HP and gold, and
     * no item in equipment slot 1.
     */
    @Test
    public void aNewGameAfterGameOverStartsClean() {
        Main c = Emu.c();
        Emu.newGame();
        Logic old = Emu.toField();
        old.NPC[6].get_mission("送信", 6);
        Emu.settle();
        old.AI_under_attack(old.player1, 10000);// more than hp: the game thread may heal between read and hit
        Emu.waitFor("rescue popup", () -> c.STATE == STATE_popup_yes_or_no);
        c.command_right = Main.COMMMAND_no;
        Emu.key(C2S_Const.KEY_SOFT2);
        Logic logic = Emu.newGame();
        assertEquals(1, logic.stage);
        assertNull(logic.Monster[0]);
        assertNull(logic.TakeMission[0][0]);
        assertEquals("", logic.player1.npc_dialog_next[7]);
        assertEquals(180, logic.player1.hp);
        assertEquals(500, logic.player1.gold);
        assertNull(c.EQUIP.elementAt(1));
    }
}
