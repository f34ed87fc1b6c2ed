/*
 * Runs the game's screen: one `STATE` byte decides how keys are handled and what is painted, and
 * `change_state` sets that byte, resets the cursor and soft-key labels and rebuilds the menu text.
 * `r` advances `logic` each frame and switches to a popup state when `logic` raises a message.
 * Menu screens keep their text in `head` and `rows`, which `refresh_list` fills and `draw_list`
 * paints, and `menu_select` acts on the highlighted row index. `start_game` replaces `logic` and
 * keeps the saved bytes, and `loaddata` later reads them back in exactly the order `save_game`
 * writes them. `PACK` and `EQUIP` are slot vectors shared by the pack, shop, equipment and save
 * code.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

//游戏画布：主菜单、游戏画面、弹出框、菜单、背包、人物、任务和商店界面
public class Main extends Canvas implements C2S_Const {
    /**
     * Replaced by a fresh instance on every `start_game`, so any reference to the previous `Logic`
     * held elsewhere no longer sees the running game.
     */
    public Logic logic;
    /**
     * Set only through `change_state`, which also resets the cursor and soft-key labels.
     */
    public byte STATE;                              //当前界面
    public boolean Load = false;                    //是否载入游戏（新游戏或读档）
    /**
     * Appended after the percentage on the loading line drawn by `drawLoading`.
     */
    public String loadString = "0%";
    /**
     * Indexed by `logic.loading_tip` in `drawLoading`, so that value must stay between 0 and the
     * last index of this array.
     */
    public static String[] littleTips = {"",
            "提示：方向键移动，同方向连按两次跑动",
            "提示：野外按确定键攻击，连续按下出连招",
            "提示：野外按1键使用爪击技能，消耗能量",
            "提示：左软键查看人物，右软键打开菜单",
            "提示：人物倒下时可以花500金币救援"};
    /**
     * Filled by `loadCommonImage2` from entry 0 of the packed image resource, and used to draw the
     * level digits on the status bar.
     */
    public Image num;                               //小数字
    /**
     * Filled by `loadCommonImage2` from entry 1 of the packed image resource.
     */
    Image bar;                                      //状态栏
    public int bian = 4;                            //边框宽度
    /**
     * `pack_select` and `read_items` only replace existing elements with `setElementAt`, so every
     * slot must already exist in the vector before they run.
     */
    public Vector EQUIP = new Vector();             //装备：0能量道具，1-7按run_Attribute_item_equip的位置+1
    public Vector PACK = new Vector();              //背包
    public int TotalItem = 12;                      //背包格数
    public String[][] ITEM;                         //所有物品
    /**
     * `loaddata` writes each saved mission into `TakeMission` at this index and then increments
     * it.
     */
    public int missionIndex;                        //读档时已读入的任务数

    public static final String COMMMAND_NULL = "";
    public static final String COMMMAND_menu = "菜单";
    public static final String COMMMAND_state = "人物";
    public static final String COMMMAND_yes = "是";
    public static final String COMMMAND_no = "否";
    static final String COMMMAND_select = "选择";
    static final String COMMMAND_back = "返回";
    static final String COMMMAND_sell = "出售";
    static final String COMMMAND_buy = "购买";
    /**
     * `run_command` compares these by identity with the `COMMMAND_` constants, so they must be
     * assigned from those constants and not from strings built at run time.
     */
    String command_left = COMMMAND_NULL, command_right = COMMMAND_NULL;

    static final String[] MAIN_MENU = {"新游戏", "继续游戏", "退出"};
    static final String[] GAME_MENU = {"背包", "任务", "存档", "返回", "回主菜单"};
    static final String[] MISSION_STATE = {"", "进行中", "完成", "已交付"};
    static final int SKILL_MP = 30;                 //技能消耗的能量
    static final int RESCUE_GOLD = 500;             //救援费用
    static final String SAVE_NAME = "save";

    int menu_index;                                 //菜单光标
    String menu_message;                            //菜单提示
    Vector rows = new Vector(), head = new Vector(); //菜单的选项和说明
    /**
     * Maps each visible shop row to its `ITEM` row, so `buy(shop_item[menu_index])` buys what the
     * highlighted row shows.
     */
    int[] shop_item;                                //商店选项对应的ITEM行
    byte[] save_data;                               //继续游戏时读入的存档，新游戏为null
    /**
     * Created on the first `play_sound` call and kept afterwards, so later calls restart the same
     * player.
     */
    Player sound;

    /**
     * Goes full screen and opens on the main menu; a real game `Logic` is created later, by
     * `start_game`.
     */
    public Main() {
        setFullScreenMode(true);
        logic = new Logic();
        change_state(STATE_mianmenu);
    }

    //每帧运行当前界面
    public void r() {
        // The yes/no popup is checked first, so it wins when both messages are set; the plain
        // message popup only opens while `logic.Round` is `Round_play`.
        if (STATE == STATE_play) {
            logic.run();
            if (logic.popup_message_yes_or_no != null) {
                change_state(STATE_popup_yes_or_no);
            } else if (STATE == STATE_play && logic.popup_message != null && logic.Round == Round_play) {
                change_state(STATE_popup_message);
            }
        }
    }

    protected void paint(Graphics g) {
        // Resets the clip to the whole screen so that a clip left on the `Graphics` does not cut
        // off this frame.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (STATE) {
            case STATE_play:
                logic.paint(g);
                break;
            // Popup states paint the game scene first and then draw the popup over it; only the
            // yes/no popup shows soft-key labels.
            case STATE_popup_message:
                logic.paint(g);
                logic.draw_popup(g, logic.popup_message);
                break;
            case STATE_popup_yes_or_no:
                logic.paint(g);
                logic.draw_popup_yes_or_no(g, logic.popup_message_yes_or_no);
                draw_commands(g);
                break;
            default:
                draw_list(g);
                break;
        }
    }

    /**
     * Clearing the four direction flags stops any walking from keys that were still held when the
     * screen changed. The labels chosen here tie the two shop screens together: in the shop the
     * left key offers sell and opens `STATE_sell`, whose left key offers buy and goes back to
     * `STATE_shop`.
     */
    public void change_state(int s) {
        STATE = (byte) s;
        menu_index = 0;
        menu_message = null;
        logic.key_up = logic.key_down = logic.key_left = logic.key_right = false;
        if (s == STATE_shop) {
            setCommands(COMMMAND_sell, COMMMAND_back);
        } else if (s == STATE_sell) {
            setCommands(COMMMAND_buy, COMMMAND_back);
        } else if (s == STATE_mianmenu) {
            setCommands(COMMMAND_select, COMMMAND_NULL);
        } else if (s == STATE_play || s == STATE_popup_message || s == STATE_popup_yes_or_no) {
            setCommands(COMMMAND_NULL, COMMMAND_NULL);
        } else {
            setCommands(COMMMAND_select, COMMMAND_back);
        }
        refresh_list();
    }

    public void setCommands(String left, String right) {
        command_left = left;
        command_right = right;
    }

    /**
     * An empty label matches none of the branches, so pressing a soft key with no label does
     * nothing.
     */
    private void run_command(String c) {//执行软键上显示的命令
        if (c == COMMMAND_state) {
            change_state(GAME_MENU_STATE);
        } else if (c == COMMMAND_menu) {
            change_state(STATE_pause);
        } else if (c == COMMMAND_yes) {
            rescue();
        } else if (c == COMMMAND_no) {
            game_over();
        } else if (c == COMMMAND_select) {
            menu_select();
        } else if (c == COMMMAND_back) {
            menu_back();
        } else if (c == COMMMAND_sell) {
            change_state(STATE_sell);
        } else if (c == COMMMAND_buy) {
            change_state(STATE_shop);
        }
    }

    /**
     * `getGameAction` throws `IllegalArgumentException` for a key code that is not valid, and 0
     * turns that into "no action".
     */
    private int game_action(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int action = game_action(keyCode);
        // Soft keys are handled before any state check, so they work in every screen, including
        // the yes/no popup where arrows and fire are ignored.
        if (keyCode == KEY_SOFT1 || keyCode == KEY_SOFT2) {
            run_command(keyCode == KEY_SOFT1 ? command_left : command_right);
        } else if (STATE == STATE_play) {
            key_play(action, true);
        } else if (STATE == STATE_popup_message) {
            if (action == FIRE) {
                logic.popup_message = null;
                change_state(STATE_play);
            }
        } else if (STATE != STATE_popup_yes_or_no) {
            // The cursor stays within 0 to `rows.size() - 1`; with an empty list, down can never
            // move it.
            if (action == UP && menu_index > 0) {
                menu_index--;
            } else if (action == DOWN && menu_index < rows.size() - 1) {
                menu_index++;
            } else if (action == FIRE) {
                menu_select();
            }
        }
    }

    /**
     * Releases go to `key_play` in every state; with `down` false they only clear direction flags
     * and never fire or use the skill.
     */
    protected void keyReleased(int keyCode) {
        key_play(game_action(keyCode), false);
    }

    /**
     * Presses set the direction flags and trigger fire or the skill; releases only clear direction
     * flags, so `key_fire` stays set after release.
     */
    private void key_play(int action, boolean down) {//游戏中的按键
        int dir = -1;
        switch (action) {
            case UP:
                logic.key_up = down;
                dir = Player_direction_up;
                break;
            case DOWN:
                logic.key_down = down;
                dir = Player_direction_down;
                break;
            case LEFT:
                logic.key_left = down;
                dir = Player_direction_left;
                break;
            case RIGHT:
                logic.key_right = down;
                dir = Player_direction_right;
                break;
            case FIRE:
                if (down) {
                    logic.key_fire = true;
                }
                break;
            case GAME_A:
                if (down) {
                    use_skill();
                }
                break;
        }
        //同一方向在timer_key时间内按两次则跑动
        if (down && dir != -1) {
            // Every press sets the direction's timer to 4; a second press in the same direction
            // while that timer is still above zero turns on running. For example, with right
            // pressed and its timer still at 2 when right is pressed again, `run` becomes true and
            // the timer goes back to 4.
            if (logic.timer_key[dir] > 0) {
                logic.run = true;
            }
            logic.timer_key[dir] = 4;
        }
    }

    private void use_skill() {//技能6：爪痕，第一击伤害x5，消耗能量
        Player_and_NPC p = logic.player1;
        // The skill is refused in town, while another skill is active, with less than `SKILL_MP`
        // energy, or while the player is being hit or dead. Energy is charged only after all
        // checks pass, so 150 becomes 120.
        if (logic.Round != Round_play || !logic.tool_if_not_in_town() || p.skill != 0 || p.mp < SKILL_MP
                || p.state == Player_state_under_attack || p.state == Player_state_dead) {
            return;
        }
        p.mp -= SKILL_MP;
        p.skill = 6;
        p.tempIndex = 0;
        logic.use_skill = true;
        logic.tool_cal_effect();
    }

    private void rescue() {//花500金币救援
        Player_and_NPC p = logic.player1;
        // Below `RESCUE_GOLD` the rescue ends the game instead. With exactly 500 gold, gold drops
        // to 0 and HP is refilled to the maximum including the equipment bonus.
        if (p.gold < RESCUE_GOLD) {
            game_over();
            return;
        }
        p.gold -= RESCUE_GOLD;
        p.hp = p.maxhp + p.effect_hp;
        p.change_p_and_npc_state(Player_state_stand);
        logic.popup_message_yes_or_no = null;
        change_state(STATE_play);
    }

    private void game_over() {//游戏结束，回到主菜单
        StopSound();
        // The yes/no message is cleared so that a later return to play does not reopen the popup
        // at once.
        logic.popup_message_yes_or_no = null;
        change_state(STATE_mianmenu);
    }

    private void start_game(byte[] save) throws IOException {//新游戏或读档（save为存档）
        // A fresh `Logic` drops everything from the previous session. `gamestart` is true only for
        // a new game, and the first int of a save is the stage, because `save_game` writes
        // `logic.stage` first.
        logic = new Logic();
        logic.player1.get_player_data();
        logic.gamestart = save == null;
        save_data = save;
        if (save != null) {
            logic.stage = new DataInputStream(new ByteArrayInputStream(save)).readInt();
        }
        Load = true;
        change_state(STATE_play);
    }

    private void menu_select() {
        try {
            // Each index branch follows the order of the strings in `MAIN_MENU` and `GAME_MENU`,
            // so reordering those arrays means reordering these branches too.
            switch (STATE) {
                case STATE_mianmenu:
                    if (menu_index == 0) {
                        start_game(null);
                    } else if (menu_index == 1) {
                        byte[] save = read_save();
                        if (save == null) {
                            menu_message = "没有存档";
                        } else {
                            start_game(save);
                        }
                    } else {
                        Midlet.instance.destroyApp(true);
                    }
                    // This returns early and skips `refresh_list`, which is fine because every
                    // branch here either changes state, which refreshes the list, or only sets a
                    // message or exits.
                    return;
                case STATE_pause:
                    if (menu_index == 0) {
                        change_state(GAME_MENU_PACK);
                    } else if (menu_index == 1) {
                        change_state(GAME_MENU_MISSION);
                    } else if (menu_index == 2) {
                        save_game();
                        menu_message = "存档成功";
                    } else if (menu_index == 3) {
                        change_state(STATE_play);
                    } else {
                        game_over();
                    }
                    return;
                case GAME_MENU_PACK:
                    pack_select(menu_index);
                    break;
                case GAME_MENU_STATE:
                    add_point(menu_index);
                    break;
                case STATE_shop:
                    buy(shop_item[menu_index]);
                    break;
                case STATE_sell:
                    // `menu_index` equals the `PACK` index because `add_pack_rows` adds one row
                    // per slot, empty slots included. Selecting an empty slot does nothing;
                    // otherwise the item's price is added to gold and the slot is emptied.
                    item it = (item) PACK.elementAt(menu_index);
                    if (it != null) {
                        logic.player1.gold += it.price;
                        PACK.setElementAt(null, menu_index);
                        menu_message = "卖出" + item_name(it) + " " + it.price + "金币";
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            menu_message = "出错了";
        }
        refresh_list();
    }

    private void menu_back() {
        // Pack and mission screens go back to the pause menu; every other screen goes back to
        // play, and leaving either shop screen clears `logic.shop`.
        if (STATE == GAME_MENU_PACK || STATE == GAME_MENU_MISSION) {
            change_state(STATE_pause);
        } else {
            if (STATE == STATE_shop || STATE == STATE_sell) {
                logic.shop = null;
            }
            change_state(STATE_play);
        }
    }

    /**
     * `head` lines are drawn above the selectable `rows`, and all rows are rebuilt from the
     * current data on each call, so gold and pack changes show at once.
     */
    private void refresh_list() {//生成当前菜单的说明和选项
        rows.removeAllElements();
        head.removeAllElements();
        Player_and_NPC p = logic.player1;
        switch (STATE) {
            case STATE_mianmenu:
                add_rows(MAIN_MENU);
                break;
            case STATE_pause:
                add_rows(GAME_MENU);
                break;
            case GAME_MENU_PACK:
                head.addElement("背包  金币 " + p.gold);
                // Equipment slots are listed from 1; slot 0 holds the energy item and is shown on
                // its own line with `logic.power_num`, the remaining uses.
                for (int i = 1; i < EQUIP.size(); i++) {
                    if (EQUIP.elementAt(i) != null) {
                        head.addElement("装备: " + item_name((item) EQUIP.elementAt(i)));
                    }
                }
                if (EQUIP.size() > 0 && EQUIP.elementAt(0) != null) {
                    head.addElement("能量: " + item_name((item) EQUIP.elementAt(0)) + " " + logic.power_num + "次");
                }
                add_pack_rows(false);
                break;
            case GAME_MENU_MISSION:
                head.addElement("任务");
                for (int i = 0; i < logic.TakeMission.length; i++) {
                    // Only missions that have been taken are listed, and `CompleteMission[i][0]`
                    // selects the state text from `MISSION_STATE`, so it must stay between 0 and
                    // 3.
                    if (logic.TakeMission[i][0] != null) {
                        rows.addElement(Player_and_NPC.get_value_from_Attribute(logic.TakeMission[i], "name") + "  "
                                + MISSION_STATE[logic.CompleteMission[i][0]]);
                    }
                }
                break;
            case GAME_MENU_STATE:
                head.addElement("等级 " + p.level + "  经验 " + p.exp + "/" + p.nextlevel_exp);
                head.addElement("生命 " + p.hp + "/" + (p.maxhp + p.effect_hp) + "  能量 " + p.mp + "/" + (p.maxmp + p.effect_mp));
                head.addElement("攻击 " + logic.tool_get_player_attack_num(0) + "-" + logic.tool_get_player_attack_num(1)
                        + "  防御 " + logic.tool_get_player_defence_num());
                head.addElement("力量 " + (p.strength + p.effect_strenth) + "  金币 " + p.gold);
                head.addElement("升级点数 " + p.levelup_point);
                rows.addElement("加力量 +1");
                rows.addElement("加生命上限 +5");
                rows.addElement("加能量上限 +5");
                break;
            case STATE_shop:
                head.addElement("商店 " + logic.shop + "  金币 " + p.gold);
                // The array is sized for the case where every `ITEM` row is sold here. Each slot
                // is filled at `rows.size()` just before the row is added, so if rows 3 and 7
                // match, `shop_item[0]` is 3 and `shop_item[1]` is 7.
                shop_item = new int[ITEM.length];
                for (int i = 0; i < ITEM.length; i++) {
                    if (Player_and_NPC.get_value_from_Attribute(ITEM[i], "shop").equals(logic.shop)) {
                        shop_item[rows.size()] = i;
                        rows.addElement(Player_and_NPC.get_value_from_Attribute(ITEM[i], "name") + "  " + row_int(ITEM[i], "price") + "金币");
                    }
                }
                break;
            case STATE_sell:
                head.addElement("出售  金币 " + p.gold);
                add_pack_rows(true);
                break;
        }
    }

    private void add_rows(String[] s) {
        for (int i = 0; i < s.length; i++) {
            rows.addElement(s[i]);
        }
    }

    /**
     * Empty slots become "--" rows rather than being skipped, which keeps the row index equal to
     * the `PACK` index.
     */
    private void add_pack_rows(boolean price) {
        for (int i = 0; i < PACK.size(); i++) {
            item it = (item) PACK.elementAt(i);
            rows.addElement(it == null ? "--" : item_name(it) + (price ? "  " + it.price + "金币" : ""));
        }
    }

    private String item_name(item it) {
        return it.analysisName(it.name, ITEM, logic.EFFECT);
    }

    /**
     * An empty attribute value counts as 0; any other value that is not a number makes `parseInt`
     * throw `NumberFormatException`.
     */
    private int row_int(String[] row, String name) {
        String s = Player_and_NPC.get_value_from_Attribute(row, name);
        return s.equals("") ? 0 : Integer.parseInt(s);
    }

    private void draw_list(Graphics g) {//菜单界面
        // Rows are spaced one font height plus 2 pixels apart; text starts four border widths in,
        // so with `bian` at 4 that is 16 pixels, and rows begin half a line below the last head
        // line.
        int h = logic.g_nFontHeight + 2;
        int x = bian * 4;
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawMiddleBox(g, bian, bian, SCREEN_WIDTH - bian * 2, SCREEN_HEIGHT - bian * 2, 0);
        g.setColor(0xffffff);
        int y = bian * 4;
        for (int i = 0; i < head.size(); i++, y += h) {
            g.drawString((String) head.elementAt(i), x, y, 0);
        }
        y += h / 2;
        for (int i = 0; i < rows.size(); i++, y += h) {
            // The highlighted row is yellow and marked with "> "; the others get two spaces so
            // their text lines up.
            g.setColor(i == menu_index ? 0xffff00 : 0xffffff);
            g.drawString((i == menu_index ? "> " : "  ") + rows.elementAt(i), x, y, 0);
        }
        g.setColor(0xffffff);
        if (menu_message != null) {
            // The message sits two lines above the bottom edge, clear of the soft-key labels drawn
            // along the bottom.
            g.drawString(menu_message, x, SCREEN_HEIGHT - h * 2 - bian * 2, 0);
        }
        draw_commands(g);
    }

    private void draw_commands(Graphics g) {//软键标签
        int y = SCREEN_HEIGHT - bian;
        g.setColor(0xffffff);
        g.drawString(command_left, bian, y, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(command_right, SCREEN_WIDTH - bian, y, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void drawLoading(Graphics g, int percent) {//载入画面：进度条和小提示
        if (percent > 100) {
            percent = 100;
        }
        // The bar is the screen width less eight border widths. Multiplying before dividing keeps
        // the fill exact in integer math: at 50% with a 208-pixel bar, 208 * 50 / 100 gives 104
        // pixels.
        int w = SCREEN_WIDTH - bian * 8;
        int y = SCREEN_HEIGHT / 2;
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0xffffff);
        g.drawRect(bian * 4, y, w, 8);
        g.fillRect(bian * 4, y, w * percent / 100, 8);
        g.drawString("载入中.. " + percent + "%  " + loadString, bian * 4, y - logic.g_nFontHeight - 2, 0);
        g.drawString(littleTips[logic.loading_tip], bian * 2, y + 20, 0);
    }

    public void drawGameScreenBar(Graphics g) {//状态栏：等级、生命、能量、金币和软键
        Player_and_NPC p = logic.player1;
        int h = logic.g_nFontHeight + 2;
        g.drawImage(bar, 0, 0, 0);
        g.setColor(0xffffff);
        g.drawString("Lv", bian, 1, 0);
        // The x position moves 7 pixels further right for each digit of the level, because
        // `count_digit` returns the digit count and 7 is passed as the digit width.
        logic.drawGamenum(g, bian + 20 + logic.count_digit(p.level) * 7, 4, p.level, num, 7);
        g.drawString("HP " + p.hp + "/" + (p.maxhp + p.effect_hp), 60, 1, 0);
        g.drawString("MP " + p.mp + "/" + (p.maxmp + p.effect_mp), 60, 1 + h, 0);
        g.drawString("金 " + p.gold, 160, 1, 0);
        draw_commands(g);
    }

    public void drawMiddleBox(Graphics g, int x, int y, int w, int h, int mode) {
        logic.Tool_draw_rect(g, x, y, w, h);
    }

    public void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
    }

    public void loadCommonImage2() {//从打包资源读取通用图片
        // The two images are taken by position, so the order inside "/common.bin" must be digits
        // first and status bar second.
        Image[] img = new ImageLoader().CreatPng("/common.bin");
        num = img[0];
        bar = img[1];
    }

    public void play_sound() {//播放背景音乐
        try {
            if (sound == null) {
                sound = Manager.createPlayer(getClass().getResourceAsStream("/sound/bg.wav"), MIME_TYPE);
                // A loop count of -1 repeats the track without end; failures are only printed, so
                // the game continues silently.
                sound.setLoopCount(-1);
            }
            sound.start();
        } catch (Exception e) {
            System.out.println("play sound error " + e);
        }
    }

    public void StopSound() {
        try {
            if (sound != null) {
                // `stop` keeps the player, so a later `play_sound` starts it again without
                // creating a new one.
                sound.stop();
            }
        } catch (Exception e) {
            System.out.println("stop sound error " + e);
        }
    }

    /**
     * Never grows the vector, so the pack holds at most `PACK.size()` items; `false` means every
     * slot is taken.
     */
    public boolean addItemInPack(item it) {//放入背包第一个空位
        for (int i = 0; i < PACK.size(); i++) {
            if (PACK.elementAt(i) == null) {
                PACK.setElementAt(it, i);
                return true;
            }
        }
        return false;
    }

    public item create_NewItem_nomal_by_id(int row) {//由ITEM表的行生成物品
        // The id is the `ITEM` row plus 1000, which is how `pack_select` and `read_items` find the
        // row again: row 5 becomes id 1005.
        item it = new item(row + 1000, 0, 0, 0);
        it.type = it.get_value_from_Attribute(ITEM[row], "type");
        it.image_icon = Integer.parseInt(it.get_value_from_Attribute(ITEM[row], "icon"));
        it.getAttackAndDefance(ITEM[row]);
        it.price = it.getItemPrice(ITEM);
        return it;
    }

    private void buy(int row) {
        int price = row_int(ITEM[row], "price");
        // Gold is checked first and taken only after the item fits in the pack, so a full pack
        // costs nothing.
        if (logic.player1.gold < price) {
            menu_message = "金币不足";
        } else if (!addItemInPack(create_NewItem_nomal_by_id(row))) {
            menu_message = "背包已满";
        } else {
            logic.player1.gold -= price;
            menu_message = "购买" + Player_and_NPC.get_value_from_Attribute(ITEM[row], "name");
        }
    }

    private void pack_select(int index) {//使用或装备背包中的物品
        item it = (item) PACK.elementAt(index);
        if (it == null) {
            return;
        }
        // Recovers the `ITEM` row from the id offset set by `create_NewItem_nomal_by_id`.
        String[] row = ITEM[it.id - 1000];
        Player_and_NPC p = logic.player1;
        if (it.type.equals("power")) {//能量道具放在装备0号位
            // The energy item goes into equipment slot 0 and sets how many uses are left and their
            // duration, read from its row.
            EQUIP.setElementAt(it, 0);
            PACK.setElementAt(null, index);
            logic.power_num = row_int(row, "power_num");
            logic.power_time = row_int(row, "power_time");
        } else if (it.type.equals("medicine") || it.type.equals("mp_heal")) {
            // Healing adds the row's `health` value and `medicine_mp` to current HP and MP, then
            // the item is used up; `AI_check_hp_mp` runs after both changes.
            String hp = logic.run_Attribute_item(row)[health];
            p.hp += hp == null ? 0 : Integer.parseInt(hp);
            p.mp += row_int(row, "medicine_mp");
            logic.AI_check_hp_mp();
            PACK.setElementAt(null, index);
        } else {
            // A negative slot means the item cannot be equipped, and the early return also skips
            // the bonus recalculation.
            int slot = logic.run_Attribute_item_equip(row);
            if (slot < 0) {
                menu_message = "不能使用";
                return;
            }
            // This swaps items: whatever was in equipment slot `slot + 1` goes into the pack slot
            // the new item came from, or `null` if that slot was empty. Equipping into the
            // `attack` slot also sets the weapon type used in combat.
            PACK.setElementAt(EQUIP.elementAt(slot + 1), index);
            EQUIP.setElementAt(it, slot + 1);
            if (slot == attack) {
                p.weapon = it.type.equals("spear") ? weapen_spear : weapen_sword;
            }
        }
        menu_message = item_name(it);
        // Bonuses are recalculated after every successful use or equip, so the totals match the
        // current equipment.
        runEquipEffect();
    }

    private void add_point(int index) {//使用升级点数
        Player_and_NPC p = logic.player1;
        if (p.levelup_point <= 0) {
            menu_message = "没有升级点数";
            return;
        }
        p.levelup_point--;
        // The index matches the three rows added in `refresh_list`: 0 is strength +1, 1 is maximum
        // HP +5, anything else is maximum MP +5, and each press spends one point.
        if (index == 0) {
            p.strength++;
            p.point_strenth++;
        } else if (index == 1) {
            p.maxhp += 5;
            p.point_hp++;
        } else {
            p.maxmp += 5;
            p.point_mp++;
        }
    }

    public void runEquipEffect() {//装备特效：EFFECT每五个一组，依次为力量、血量、能量、吸血、减伤
        int[] sum = new int[5];
        for (int i = 0; i < EQUIP.size(); i++) {
            item it = (item) EQUIP.elementAt(i);
            if (it != null) {
                int[] e = {it.effect_1, it.effect_2, it.effect_3, it.effect_4};
                for (int j = 0; j < e.length; j++) {
                    // Zero means no effect. An effect id picks its group by `(id - 1) / 5`, so ids
                    // 1 to 5 add to strength, 6 to 10 to HP, and so on; id 7 falls in group 1 and
                    // adds `EFFECT[7][1]` to the HP bonus.
                    if (e[j] > 0) {
                        sum[(e[j] - 1) / 5] += Integer.parseInt(logic.EFFECT[e[j]][1]);
                    }
                }
            }
        }
        Player_and_NPC p = logic.player1;
        // The totals replace the previous bonuses rather than adding to them, so calling this
        // again gives the same result.
        p.effect_strenth = sum[0];
        p.effect_hp = sum[1];
        p.effect_mp = sum[2];
        p.effect_xi_hp = sum[3];
        p.effect_no_damage = sum[4];
        logic.AI_check_hp_mp();
    }

    private byte[] read_save() {
        try {
            // Opening with `false` throws when no store exists; that and any other failure give
            // `null`, which the main menu shows as having no save.
            RecordStore rs = RecordStore.openRecordStore(SAVE_NAME, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes a fixed layout: 23 ints, then pack and equipment slots, then each taken mission
     * prefixed by `true`, a closing `false`, dialog strings, script ints and road-block strings.
     * `loaddata` reads the same fields in the same order, so any change here must be matched
     * there. `writeUTF` throws on `null`, so every string written must be non-null.
     */
    private void save_game() throws Exception {//存档
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        Player_and_NPC p = logic.player1;
        int[] v = {logic.stage, p.x, p.y, p.direction, p.level, p.exp, p.nextlevel_exp, p.hp, p.maxhp, p.mp, p.maxmp,
                p.strength, p.defence, p.gold, p.levelup_point, p.weapon, p.point_strenth, p.point_hp, p.point_mp,
                logic.power_num, logic.power_time, p.open_shop_yuan ? 1 : 0, p.open_shop_juan ? 1 : 0};
        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }
        write_items(out, PACK);
        write_items(out, EQUIP);
        for (int i = 0; i < logic.TakeMission.length; i++) {
            if (logic.TakeMission[i][0] != null) {
                out.writeBoolean(true);
                for (int j = 0; j < logic.TakeMission[i].length; j++) {
                    out.writeUTF(logic.TakeMission[i][j]);
                }
                for (int j = 0; j < Logic.CompleteMission_max; j++) {
                    out.writeInt(logic.CompleteMission[i][j]);
                }
            }
        }
        out.writeBoolean(false);
        for (int i = 0; i < p.npc_dialog_next.length; i++) {
            out.writeUTF(p.npc_dialog_next[i]);
        }
        for (int i = 0; i < logic.script_if_is_over.length; i++) {
            out.writeInt(logic.script_if_is_over[i]);
        }
        for (int i = 0; i < logic.transpot_data.length; i++) {
            out.writeUTF(Player_and_NPC.get_value_from_Attribute(logic.transpot_data[i], "road_block"));
        }
        byte[] data = bout.toByteArray();
        RecordStore rs = RecordStore.openRecordStore(SAVE_NAME, true);
        // In a new store the first added record gets id 1, which is the id that `read_save` and
        // `setRecord` use.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    private void write_items(DataOutputStream out, Vector v) throws IOException {
        for (int i = 0; i < v.size(); i++) {
            item it = (item) v.elementAt(i);
            // 0 marks an empty slot; an item is written as its id followed by five ints. Items
            // made from `ITEM` rows have ids of 1000 or more, so they never collide with 0.
            out.writeInt(it == null ? 0 : it.id);
            if (it != null) {
                out.writeInt(it.effect_1);
                out.writeInt(it.effect_2);
                out.writeInt(it.effect_3);
                out.writeInt(it.effect_4);
                out.writeInt(it.level);
            }
        }
    }

    private void read_items(DataInputStream in, Vector v) throws IOException {
        // Reads one entry per slot of the target vector, so `PACK` and `EQUIP` must have the same
        // sizes when loading as when saving, or the stream falls out of step.
        for (int i = 0; i < v.size(); i++) {
            int id = in.readInt();
            if (id != 0) {
                // The item is rebuilt from its `ITEM` row, then its saved effects and level are
                // restored before the derived values and price are recalculated. Slots saved as
                // empty leave whatever the vector already holds.
                item it = create_NewItem_nomal_by_id(id - 1000);
                it.effect_1 = in.readInt();
                it.effect_2 = in.readInt();
                it.effect_3 = in.readInt();
                it.effect_4 = in.readInt();
                it.level = in.readInt();
                it.updata(ITEM);
                it.getName();
                it.price = it.getItemPrice(ITEM);
                v.setElementAt(it, i);
            }
        }
    }

    //读档：在Logic载入存档的地图后恢复位置、属性、背包、装备、任务、对话标记、脚本和路障；新游戏不读
    public void loaddata() {
        // `v` follows the int array in `save_game` index for index; `v[0]`, the stage, was already
        // used by `start_game`, so it is skipped here.
        if (save_data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(save_data));
            int[] v = new int[23];
            for (int i = 0; i < v.length; i++) {
                v[i] = in.readInt();
            }
            Player_and_NPC p = logic.player1;
            p.x = v[1];
            p.y = v[2];
            p.direction = v[3];
            // The saved direction also sets `Actionindex`.
            p.Actionindex = v[3];
            p.level = v[4];
            p.exp = v[5];
            p.nextlevel_exp = v[6];
            p.hp = v[7];
            p.maxhp = v[8];
            p.mp = v[9];
            p.maxmp = v[10];
            p.strength = v[11];
            p.defence = v[12];
            p.gold = v[13];
            p.levelup_point = v[14];
            p.weapon = v[15];
            p.point_strenth = v[16];
            p.point_hp = v[17];
            p.point_mp = v[18];
            logic.power_num = v[19];
            logic.power_time = v[20];
            p.open_shop_yuan = v[21] == 1;
            p.open_shop_juan = v[22] == 1;
            read_items(in, PACK);
            read_items(in, EQUIP);
            // Missions repeat until the `false` marker that `save_game` writes after the last
            // taken one.
            while (in.readBoolean()) {
                for (int j = 0; j < logic.TakeMission[missionIndex].length; j++) {
                    logic.TakeMission[missionIndex][j] = in.readUTF();
                }
                for (int j = 0; j < Logic.CompleteMission_max; j++) {
                    logic.CompleteMission[missionIndex][j] = in.readInt();
                }
                missionIndex++;
            }
            for (int i = 0; i < p.npc_dialog_next.length; i++) {
                p.npc_dialog_next[i] = in.readUTF();
            }
            for (int i = 0; i < logic.script_if_is_over.length; i++) {
                logic.script_if_is_over[i] = in.readInt();
            }
            for (int i = 0; i < logic.transpot_data.length; i++) {
                Player_and_NPC.set_value_from_Attribute(logic.transpot_data[i], "road_block", in.readUTF());
            }
            // Equipment bonuses are not saved, so they are rebuilt from the restored equipment. If
            // anything fails above, the error is only printed and the fields restored up to that
            // point remain.
            runEquipEffect();
        } catch (Exception e) {
            System.out.println("load save error " + e);
        }
    }
}
