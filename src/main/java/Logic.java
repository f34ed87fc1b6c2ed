/*
 * Runs one game session as a round state machine: run() advances the current round (loading, free
 * play, paged NPC dialog or scripted scene) and paint() draws the matching screen. Both work on
 * shared fields such as player1, the NPC and Monster slot arrays, the map scroll offsets, the
 * dialog buffers and the mission tables. Loading goes through a fixed chain of resource reads,
 * places the player by the entry portal and fills NPC and monster slots from the map's object
 * table, writing the slot numbers back into that table for drawing. In play, key flags drive the
 * player's moves, talks and attacks; monsters then patrol, chase and trade blows through
 * box-overlap tests, and kills feed experience, drops and mission counters. Dialogs, missions,
 * items, stage links and scripts are string arrays of name/value pairs read from .dat resources,
 * and leaving through an exit clears the stage's entities and returns to the load round for the
 * linked stage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Round ids, facing directions, character states, object styles, mission states and screen sizes
 * are constants taken unqualified from the implemented interface, so their values are defined
 * there and not here.
 */
public class Logic implements C2S_Const {
    /**
     * Holds the scroll offsets mapx/mapy, the transport and road sign rows, the collision grid
     * that set_player_col and Check_Block work on, and the object table. As used here, the table's
     * column 0 is the id, 1-2 the position, 4 the type, 5 the NPC or Monster slot, and 6-8 the
     * animation action, frame and delay.
     */
    public Map map;
    /**
     * Selects what run() and paint() do; it changes only through changeRound, so every switch
     * between load, play, dialog and script goes through that method's side effects.
     */
    public int Round;                                //游戏状态
    Canvas main;                                    //主画面
    /**
     * Position, stats, skill and pose of the player live on this object; npc_dialog_next, indexed
     * by NPC id, holds the pending dialog id for each NPC, and an empty string there means nothing
     * is pending.
     */
    public Player_and_NPC player1;                        //主角
    /**
     * Slots 1 to 11 are created once in the constructor and reused on every stage, while slot 0
     * stays null. An NPC counts as present on the current map only while its action is non-null,
     * since a stage change nulls action rather than the slot.
     */
    public Player_and_NPC NPC[];                        //NPC
    /**
     * Ten slots filled in object-table order while loading; a null slot is free, and every slot is
     * nulled again when the player leaves the stage.
     */
    public Player_and_NPC Monster[];                    //敌人

    /**
     * key_walk and key_move_player read the direction flags as they were set from outside;
     * key_fire is cleared at the end of each play or dialog frame that reads it, so one press acts
     * once.
     */
    public boolean key_up = false;
    public boolean key_down = false;
    public boolean key_right = false;
    public boolean key_left = false;
    public boolean key_fire = false;

    /**
     * Stage number taken from the transport link data; it chooses the map to load and the
     * transpot_data row, and decides whether combat is allowed, since stages 1 and 3 are towns.
     */
    public int stage = 1;                            //地图index
    /**
     * 0 keeps the player where init_player or the save put them; otherwise it is the portal style
     * the player enters through on the next load, set by _key_transport to the side opposite the
     * exit used.
     */
    public int transpot = 0;                        //角色出现的传送口

    /**
     * Counts run_load_repaint calls since the last change into the load round; paint turns it into
     * a percentage as loading_bar * 100 / 8, so eight calls already read as 100.
     */
    public int loading_bar = 0;
    public int loading_tip = 0;
    /**
     * Current slot, 0 to 4, of the five-entry damage_show ring on every character; draw_hp
     * recomputes it from FPS_timer.
     */
    public int timer_damage_show;

    /**
     * FPS_timer counts paint calls and wraps to 0 after 999999; dividing it by 5 makes the damage
     * ring advance one slot every five paints.
     */
    public

    int FPS_timer = 0;

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);//文字类型
    public int g_nFontHeight = font.getHeight();//字体高度
    /**
     * Width of one full-width character, used as the fixed cell width when text is laid out, so
     * every character, narrow or wide, gets the same cell.
     */
    public int g_nFontWidth = font.stringWidth("好");//字体宽度

    /**
     * Message shown after a dialog closes: if it is non-null at that point, Dialog_set_Npc_say
     * asks the canvas for the popup state.
     */
    String popup_message;
    /**
     * Text drawn over the play screen without pausing it; draw_play shows it until popup_timer
     * runs out and then clears it.
     */
    String popup_txt_no_stop;
    /**
     * Frames left for popup_txt_no_stop; Dialog_give_popup_stay also sets it, so the two kinds of
     * popup share one countdown.
     */
    int popup_timer = 0;
    /**
     * Prompt text for the yes/no popup; run_check_dead sets it on every play tick while the
     * player's hp is zero or below.
     */
    String popup_message_yes_or_no;
    boolean popup_message_yes_or_no_result = false;
    /**
     * Shop name chosen by a dialog's shop attribute; if it is non-null when the dialog ends, the
     * canvas switches to the shop state.
     */
    String shop;

    Image box;

    Action[] common_ani;//通用动画
    Action[] magic_effect_ani;//魔法效果动画
    boolean gamestart = false;//开始游戏标志
    /**
     * Indexed by road-sign style minus style_road_sign_up, so the four sign styles must be
     * consecutive constants; every entry returns to 0 on a stage change, so each sign pops up once
     * per visit.
     */
    int[] sign_show = new int[4];//路标是否已显示 0未显示 1已显示

    /**
     * Round to return to when the current dialog runs out of sentences: Round_play for NPC talk,
     * Round_script when a script step opened the dialog.
     */
    int pre_round;//记录没执行对话之前的round
    /**
     * Each entry is lowered by one per play tick and held at a floor of 0.
     */
    int timer_key[] = new int[4];
    boolean run = false;//移动控制 true run false walk
    boolean level_up_show = false;//升级
    Image num1 = null;//浅蓝色数字
    Image num2 = null;//深蓝色数字
    Image kick = null;//“连击”字样
    Image miss = null;//没击中
    /**
     * Goes up by one per play-round run() call and serves as the clock for combo timing and for
     * the auto-heal interval.
     */
    int kick_timer = 0;//连击计时器
    /**
     * kick_timer value at the last combo increment; a gap of 12 or more ticks resets kick_num in
     * run().
     */
    int kick_lasttime = 0;//上次连击动作时的时间
    int kick_num = 0;//连击数目
    /**
     * One row per displayed digit, counting from the rightmost, holding that digit's animation
     * frame and delay between draws; the five rows mean the shown combo count must stay within
     * five digits.
     */
    int[][] kick_num_show = new int[5][2];//连击数目的动画表现

    /**
     * Five claw-mark slots used by skill 6: column 0 is the animation frame (0 means idle), 1 the
     * delay, and 2-3 a screen position taken from the explode pool.
     */
    int[][] effect_show = new int[5][4];//特效表现：帧、延时、x、y

    /**
     * Hits on others left before the item in equipment slot 0 is removed; each AI_under_attack on
     * a non-player target spends one.
     */
    int power_num = 0;//能量剩余次数
    /**
     * Frames left before power() removes the same slot-0 item; whichever of the two counters
     * reaches zero first empties the slot.
     */
    int power_time = 0;//能量效果记时器
    int power_up_att;
    int power_rate_lucky;


    /**
     * Index into img_portrait, so it must stay within 0 to 11; it is parsed from the first field
     * of the current dialog sentence.
     */
    private int dialog_tou;//说话的头像
    /**
     * Set for each sentence by Dialog_set_Npc_say; draw_dialog_tou puts the portrait at the box's
     * left edge for 1 and right-aligned for any other value.
     */
    private int dialog_left_right;//左侧还是右侧说话 1左 2右
    Image[] img_portrait = new Image[12];                //说话的头像
    boolean use_skill = false;//是否使用技能（伤害x5）

    /**
     * Nine scatter points for the skill-6 effect, one per cell of a 3x3 grid; the explode vector
     * holds references to these rows, and each point is removed from it once used.
     */
    int[][] explode_dress = new int[9][2];
    Vector explode = new Vector();
    /**
     * Holds the raw '$'/'#' encoded dialog until Dialog_show parses it, and afterwards the text of
     * the sentence on screen; an empty string means no box is drawn.
     */
    String Npc_dialog = "";
    /**
     * Next sentence row of NpcDialog to show; rows are consumed in order, and the first row whose
     * field 0 is null ends the dialog.
     */
    int Npc_dialog_index = 0;
    /**
     * Parsed dialog of up to 100 sentences with up to four fields each: field 0 is the portrait
     * id, 1 the side and 2 the text. Dialog_reset nulls every cell so the next parse starts clean.
     */
    String NpcDialog[][] = new String[100][4];
    /**
     * Screen rectangle of the current message box; Messagebox_set_popup or Messagebox_set_dialog
     * recomputes it before each draw, and the text layout and portrait placement read it.
     */
    int StringBox_X, StringBox_Y;
    int StringBox_Width, StringBox_Height;
    /**
     * Paging of the current message, counted from 1. Messagebox_drawChatString raises the total
     * when the text has more lines than fit, and both go back to 1 once the last page of a
     * sentence is passed.
     */
    public int g_nChatTotalPage = 1;
    public int g_nChatPageIndex = 1;
    public int g_nChatSubIndex = 0;

    /**
     * Line count and cells per line from the last layout by _Messagebox_String_copy; drawing reads
     * them, so a layout must run for the current box width before text is drawn.
     */
    public int stringLines, wordPerLine;

    /**
     * Cache key and value for the text layout: redrawing the same string reuses tempString_last
     * instead of laying it out again each frame.
     */
    String s_last_dialog = "";//上一句字
    String tempString_last[][];

    /**
     * Four fill layers from outermost to innermost, each row an RGB triple, drawn in that order by
     * Tool_draw_rect.
     */
    int[][] MENU_COLOR = { //{R,G,B};
            {0, 0, 0},//外框最深色
            {204, 163, 104},//中间层
            {158, 122, 79},
            {21, 19, 16},//最底层
    };

    //任务信息
    public String TakeMission[][] = new String[20][20];//最多接受20个任务
    /**
     * Row i of TakeMission holds the attribute name/value pairs of accepted mission i, and row i
     * of CompleteMission its progress: column 0 the state, 1 the giving NPC id, 2 a progress
     * counter, and 3 and 4 the extra values passed to Mission_Take.
     */
    public int[][] CompleteMission = new int[20][5];//任务完成状态(0未接受1接受2完成未交付3交付)

    public static final int CompleteMission_max = 5;//各任务状态（完成、NPCid、获得物品计数、第一个中断点,完成怪物id）

    //物品信息
    public String TakeItem[][];//已接受的物品的名字
    /**
     * Allocated with one entry per ITEM row whenever item data is loaded.
     */
    public int[] Item_take_num;//已经接受的物品的数量
    public int[] Item_endure;//物品的耐久

    /**
     * One row per item, twenty strings read as alternating attribute names and values; the row
     * index is the item id handed to create_NewItem_nomal_by_id.
     */
    public String ITEM[][];//所有物品
    public String[][] Item_equip = new String[7][20];//装备名字
    public int[] Item_equip_endure = new int[7];//装备耐久力
    //道具图片
    public Image[] itemIcon = new Image[65];

    //人物所有特效
    public String[][] EFFECT = {
            {"无", "0"},//0 无
            //力量增加+value
            {"力量增加1", "1"},//1
            {"力量增加2", "2"},//2
            {"力量增加3", "3"},//3
            {"力量增加4", "4"},//4
            {"力量增加5", "5"},//5
            //血量增加+value
            {"血量增加1", "1"},//6
            {"血量增加2", "2"},//7
            {"血量增加3", "3"},//8
            {"血量增加4", "4"},//9
            {"血量增加5", "5"},//10
            //能量增加+value
            {"能量增加1", "1"},//11
            {"能量增加2", "2"},//12
            {"能量增加3", "3"},//13
            {"能量增加4", "4"},//14
            {"能量增加5", "5"},//15
            //吸血+value
            {"吸血1", "2"},//16
            {"吸血2", "4"},//17
            {"吸血3", "6"},//18
            {"吸血4", "8"},//19
            {"吸血5", "10"},//20
            //减少伤害+value
            {"减少伤害1", "2"},//21
            {"减少伤害2", "4"},//22
            {"减少伤害3", "6"},//23
            {"减少伤害4", "8"},//24
            {"减少伤害5", "10"},//25
    };

    //传送
    public String[][] transpot_data;//传送点数据

    //脚本
    public String[][] script_data;//脚本数据
    /**
     * A non-zero entry marks a script as played; Script_data_load leaves played scripts out of
     * script_v, and the array survives reloads unless a new game starts.
     */
    public int[] script_if_is_over;//判断脚本是否播放完毕的脚本索引数组
    public String[] script_save_name;//判断脚本是否播放完毕

    /**
     * Letterbox progress from 0 to script_show_time_max, stepped by one per paint in
     * draw_script_frame; script steps in run() wait until it reaches the maximum.
     */
    public int script_show_time = 0;
    public int script_show_time_max = 4;

    /**
     * Scripts still unplayed when the data was last loaded, in file order; Script_check and run()
     * index into it.
     */
    public Vector script_v = new Vector(0, 1);//脚本向量表

    /**
     * Set once a multi-frame step (move_map, moveplayer, move_npc) has read its target, and
     * cleared by script_list when a step completes, so each step parses its value only on its
     * first frame.
     */
    public boolean script_load_ini = false;
    /**
     * Offset of the current name/value pair inside the running script's attribute array; it moves
     * by 2 each time a step finishes and goes back to 0 at the end of the script.
     */
    public int script_index = 0;//脚本播放索引
    /**
     * Index into script_v of the script now running; run() feeds that entry to
     * run_Attribute_script on each script frame.
     */
    public int script_array_index;
    /**
     * Camera target and starting offset for a move_map step; the targets are clamped to the scroll
     * limits.
     */
    int script_mapx, script_mapy;//脚本地图移动目标
    int script_mapx_org, script_mapy_org;
    /**
     * Frame count within a move_map step; its maximum also sets the length of an attack wait,
     * which lasts half of move_map_timer_max.
     */
    int move_map_timer = 0;
    int move_map_timer_max = 20;
    int wait_timer = 0;
    /**
     * Set by a next_script step; at the end of the script it makes the runner move on to the
     * following script_v entry instead of returning to play.
     */
    boolean script_next = false;

    /**
     * Builds the map, the player at (180, 180) and NPC slots 1 to 11, then enters the load round,
     * so the first run() call does all resource loading.
     */
    public Logic() {
        //构造地图信息
        map = new Map();
        //构造主角 (id, x, y, lv)
        player1 = new Player_and_NPC(0, 180, 180, -1);
        //构造变量
        NPC = new Player_and_NPC[12];
        for (int i = 1; i < 12; i++) {
            NPC[i] = new Player_and_NPC(i, 80, 80, -1);
        }
        Monster = new Player_and_NPC[10];//10个怪物
        //进入载入状态
        changeRound(Round_load);
    }

    /**
     * Advances one tick of the current round. In play the order matters: the object table is
     * refreshed, input moves the player, NPCs and monsters act and hits resolve, and then death,
     * power time and combo timeout are checked.
     */
    public void run() {
        switch (Round) {
            case Round_play:
                //{"主菜单", "人物"},
                //{"技能", "信息"},
                getCanvas().setCommands(getCanvas().COMMMAND_menu, getCanvas().COMMMAND_state);
                getCanvas().setCommands(getCanvas().COMMMAND_state, getCanvas().COMMMAND_menu);
                // gamestart fires the scripts with style "gamestart" on the first play frame after
                // it is set, and is then cleared so they fire only once.
                if (gamestart) {
                    Script_check("gamestart");//开场脚本
                    gamestart = false;
                }
                map.obj_table_updata_and_slect_small(player1, NPC, Monster);//更新地图对象表
                key_process();//控制主角走动
                run_syn_npcdialogindex();
                AI_heal_self(); //主角自动回血回蓝
                AI();//NPC和怪物的行动
                run_check_dead();//检查人物状态（死亡等）
                power();//能量效果计时
                kick_timer++;
                // Example: with the last hit at tick 100, the gap reaches 12 at tick 112 and the
                // combo count drops to 0, while a hit at tick 111 would have kept it going.
                if ((kick_timer - kick_lasttime) >= 12) {//超过12帧未攻击,连击清零
                    kick_num = 0;
                }
                if (kick_timer > 999999) {
                    kick_timer = 0;
                }
                break;
            // Loading runs entirely within one run() call. Each block guarded by a null check
            // loads only once per session, so coming back here through a portal reloads the map,
            // placement and monsters but keeps animations and item data; scripts and transports
            // also reload for a new game.
            case Round_load://创建变量等
                getCanvas().setCommands(getCanvas().COMMMAND_NULL, getCanvas().COMMMAND_NULL);
                // Scroll starts at 0,0; later steps either keep it, set it for a loaded game or
                // recompute it from the entry portal.
                map.mapx = map.mapy = 0;
                //关声音
                getCanvas().StopSound();
                //加载各种变量，不要在这里面加图
                run_load_repaint();
                // A load places the player at the fixed start of the stage Main set (1 for a new
                // game, the saved one on continue) with the map scrolled to its top limit of -34.
                if (Midlet.instance.c.Load) {//是否读取上次游戏变量
                    map.mapx = 0;
                    map.mapy = map_y_offset;
                    init_player(player1);
                    getCanvas().loadString = "10%";
                }
                run_load_repaint();
                if (getCanvas().num == null) {//小数字
                    getCanvas().loadCommonImage2();
                    getCanvas().loadString = "20%";
                }
                run_load_repaint();
                if (common_ani == null) {//通用动画
                    run_load_common_ani();
                    getCanvas().loadString = "30%";
                }
                if (magic_effect_ani == null) {//魔法效果动画
                    run_load_magic_effect_ani();
                    getCanvas().loadString = "40%";
                }
                //加载地图
                map.newMAP(stage);
                // Progress text is set on the canvas right after each step, and run_load_repaint
                // then bumps loading_bar and requests a repaint.
                getCanvas().loadString = "50%";
                run_load_repaint();
                if (ITEM == null) {
                    init_Item("/npc/ITEM.dat");
                    getCanvas().loadString = "60%";
                    run_load_repaint();
                }
                // Reloading script data for a new game also recreates script_if_is_over, so every
                // script becomes playable again.
                if (script_data == null || gamestart) {
                    Script_data_load();
                    getCanvas().loadString = "70%";
                    run_load_repaint();
                }
                // Reloading the transport table throws away any road_block changes that
                // Transpot_change made to the old one.
                if (transpot_data == null || gamestart) {
                    Transpot_data_load();//加载传送
                    getCanvas().loadString = "80%";
                    run_load_repaint();
                }
                // Placement needs the freshly loaded map's transport rows, so it must come after
                // newMAP and before NPCs are created.
                run_load_calculate_player_x_y_when_transport();//根据传送点计算玩家坐标
                getCanvas().loadString = "90%";
                run_load_repaint();
                // Fills NPC positions and the free Monster slots from the object table, writing
                // each slot index back into the table for drawing.
                run_load_create_npc();//创建npc和怪物
                getCanvas().loadString = "100%";
                run_load_repaint();
                // NPC objects outlive stage changes, so their dialog and mission data are created
                // only the first time, which is detected by slot 1 still lacking DIALOG.
                if (NPC[1].DIALOG == null) {
                    run_load_npc_data_dia_mission();//初始化对话 任务
                    getCanvas().loadString = "100%";
                    run_load_repaint();
                }

                // Restoring a save: missions and both inventories are emptied and resized (nine
                // equipment slots, TotalItem pack slots) before loaddata fills them; clearing Load
                // afterwards keeps later stage loads from reading the save again.
                if (getCanvas().Load) {//读取装备 背包
                    getCanvas().loadString = "100%";
                    run_load_repaint();
                    //读档
                    TakeMission = new String[20][20];//最多接受20个任务
                    //初始化背包
                    getCanvas().EQUIP.removeAllElements();
                    getCanvas().PACK.removeAllElements();
                    getCanvas().EQUIP.setSize(9);
                    getCanvas().PACK.setSize(getCanvas().TotalItem);
                    //读取任务信息集合
                    getCanvas().missionIndex = 0;
                    getCanvas().loaddata();
                    getCanvas().Load = false;
                    // The restored position can differ from the default one, so the camera is
                    // recentred on the player.
                    Script_mapxy_syn();

                }
                //进入到playing状态
                changeRound(Round_play);
                break;
            // The play scene is frozen while talking; only the fire key is processed, to page
            // through sentences.
            case Round_dialog_start:
                getCanvas().setCommands(getCanvas().COMMMAND_NULL, getCanvas().COMMMAND_NULL);
                key_process_dialog();
                break;
            // A script step runs only once the letterbox has fully slid in, so the first few
            // script frames just animate the bars.
            case Round_script:
                getCanvas().setCommands(getCanvas().COMMMAND_NULL, getCanvas().COMMMAND_NULL);
                if (script_show_time == script_show_time_max) {
                    run_Attribute_script((String[]) script_v.elementAt(script_array_index), script_array_index);
                    map.obj_table_updata_and_slect_small(player1, NPC, Monster);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Example: whenever kick_timer is a multiple of 5 the player gains 2 hp and 1 mp, and the
     * clamp then keeps both at or below their maxima including equipment bonuses.
     */
    private void AI_heal_self() {//自动回血回蓝
        if (kick_timer % 5 == 0) {
            player1.hp += 2;
            player1.mp += 1;
        }
        AI_check_hp_mp();
    }

    /**
     * Caps values only from above; low or negative values are left for other code such as
     * run_check_dead.
     */
    public void AI_check_hp_mp() {//检查主角的血量、魔法
        if (player1.hp > (player1.maxhp + player1.effect_hp)) {
            player1.hp = player1.maxhp + player1.effect_hp;
        }
        if (player1.mp > (player1.maxmp + player1.effect_mp)) {
            player1.mp = player1.maxmp + player1.effect_mp;
        }
    }

    /**
     * Counts power_time down once per play tick; on reaching zero, the slot-0 equipment is removed
     * and runEquipEffect recomputes the bonuses it gave.
     */
    private void power() {//能量效果计时，结束后移除能量装备
        if (power_time > 0) {
            power_time--;
            if (power_time <= 0) {
                getCanvas().EQUIP.setElementAt(null, 0);
                getCanvas().runEquipEffect();
            }
        }

    }

    /**
     * Leaves a character standing at (180, 180), facing down, with its animation restarted; the
     * camera is not moved.
     */
    public void init_player(Player_and_NPC player) {//玩家的初始状态
        player.direction = Player_direction_down;
        player.y = 180;
        player.x = 180;
        player.Actionindex = drawAction_stand_down;
        player.state = Player_state_stand;
        player.tempIndex = 0;
        player.delay = 1;

    }

    /**
     * Relies on slots 1 to 11 being non-null, which the constructor guarantees.
     */
    private void run_load_npc_data_dia_mission() {//初始化npc的任务和对话
        for (int i = 1; i < 12; i++) {
            NPC[i].create_data(i);//创建对话等数据
        }
    }

    /**
     * Slot 0 stays null; slot 1 is the hit flash drawn over characters under attack, and slot 2 is
     * the claw mark used by skill 6.
     */
    private void run_load_magic_effect_ani() {//加载魔法效果动画

        magic_effect_ani = new Action[3];

        for (int i = 1; i < 3; i++) {//仅读取401、402
            int index2 = i + 400;
            magic_effect_ani[i] = new Action(index2, new StringBuffer().append("/effect/").append(index2).toString(), 0);
        }
    }

    /**
     * Loads common animations 300 to 306 into slots 0 to 6: slot 1 plays on level-up, 2 is the
     * pending-dialog marker, 4 is drawn under each character and 6 animates combo digits. An image
     * that fails to load leaves its field null.
     */
    private void run_load_common_ani() {
        common_ani = new Action[7];
        for (int i = 0; i < 7; i++) {//读取300-306
            int index = 300 + i;
            common_ani[i] = new Action(index, new StringBuffer().append("/effect/").append(index).toString(), 0);
        }
        try {
            num1 = Image.createImage("/num1.png");//浅蓝色数字
            num2 = Image.createImage("/num2.png");//深蓝色数字
            kick = Image.createImage("/kick.png");//kick字样
            miss = Image.createImage("/miss.png");//没击中

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void run_syn_npcdialogindex() {
    }

    /**
     * Called between load steps and once per created NPC or monster, so the number of steps varies
     * from stage to stage.
     */
    public void run_load_repaint() {//增加进度条进度
        loading_bar++;
        getCanvas().repaint();//刷新进度条
    }

    /**
     * Places the player just inside the entry portal, facing away from it, then scrolls the map
     * toward them. Example: entering through an up portal at (200, 40) gives the player (200, 55)
     * facing down, and a left portal at (10, 150) gives (55, 150) facing right. Every matching
     * transport row is applied, so the last one wins.
     */
    private void run_load_calculate_player_x_y_when_transport() {//根据传送点计算玩家坐标
        if (transpot == 0) {
            return;
        }
        for (int i = 0; i < map.transport.length; i++) {
            //找到这个传送口
            if (map.transport[i][0] == transpot) {
                switch (transpot) {
                    case style_transport_up://上
                        player1.x = map.transport[i][1];
                        player1.y = map.transport[i][2] + 15;
                        player1.direction = Player_direction_down;
                        player1.Actionindex = drawAction_stand_down;
                        break;
                    case style_transport_down://下
                        player1.x = map.transport[i][1];
                        player1.y = map.transport[i][2] - 45;
                        player1.direction = Player_direction_up;
                        player1.Actionindex = drawAction_stand_up;
                        break;
                    case style_transport_left://左
                        player1.x = map.transport[i][1] + 45;
                        player1.y = map.transport[i][2];
                        player1.direction = Player_direction_right;
                        player1.Actionindex = drawAction_stand_right;
                        break;
                    case style_transport_right://右
                        player1.x = map.transport[i][1] - 45;
                        player1.y = map.transport[i][2];
                        player1.direction = Player_direction_left;
                        player1.Actionindex = drawAction_stand_left;
                        break;
                }
                player1.tempIndex = 0;
                //根据人物的位置，重新计算地图的位置
                int real_map_w = map_size_w;
                int real_map_h = map_size_h;
                map.mapx = player1.x - 120;
                if (map.mapx < 0) {
                    map.mapx = 0;
                }
                if (map.mapx > real_map_w - SCREEN_WIDTH) {
                    map.mapx = real_map_w - SCREEN_WIDTH;
                }
                map.mapy = player1.y - 160;
                if (map.mapy < map_y_offset) {
                    map.mapy = map_y_offset;
                }
                if (map.mapy > real_map_h - SCREEN_HEIGHT) {
                    map.mapy = real_map_h - SCREEN_HEIGHT;
                }
            }
        }
    }

    /**
     * Any exception aborts the rest of the table, because the try encloses the whole loop.
     */
    private void run_load_create_npc() {
        try {
            for (int i = 0; i < map.obj_height; i++) {
                //obj_table ID，mapx, mapy，anction, type, type_id, ani_frame, ani_time,
                int type = map.objTable[i][4];
                int id = map.objTable[i][0];
                // For NPCs the object type doubles as the NPC slot index, so NPC types must lie
                // between 1 and 11.
                if (map.is_npc(type)) {//NPC
                    NPC[type].x = map.objTable[i][1];
                    NPC[type].y = map.objTable[i][2];
                    NPC[type].state = Player_state_stand;
                    NPC[type].Actionindex = drawAction_stand_down;
                    NPC[type].tempIndex = 0;
                    NPC[type].delay = 1;
                    // Sets the NPC's cell on the collision map at its new position, the same call
                    // that follows every move elsewhere.
                    map.set_player_col(NPC[type], false);
                    NPC[type].action = map.find_action_from_objaction_table_small(id);
                    map.objTable[i][5] = type;
                    NPC[type].init_x = map.objTable[i][1];
                    NPC[type].init_y = map.objTable[i][2];
                    System.out.println(new StringBuffer().append("creat npc").append(type).append(" ok").toString());
                    run_load_repaint();
                }
                // Each monster row takes the first null slot; when all ten are full, the row gets
                // no slot and column 5 keeps whatever it already held.
                if (map.is_monster(type)) {
                    for (int slot = 0; slot < 10; slot++) {
                        if (Monster[slot] != null) {
                            continue;
                        }

                        //读取地图当前的怪物等级
                        String monster_level = Player_and_NPC.get_value_from_Attribute(Transpot_data_find(Integer.toString(stage)), "monster_level");
                        Monster[slot] = new Player_and_NPC(type, map.objTable[i][1], map.objTable[i][2], Integer.parseInt(monster_level));

                        map.objTable[i][5] = slot;
                        Monster[slot].init_x = map.objTable[i][1];
                        Monster[slot].init_y = map.objTable[i][2];

                        Monster[slot].imgid = id;
                        Monster[slot].action = map.find_action_from_objaction_table_small(id);
                        System.out.println(new StringBuffer().append("creat monster").append(type).append(" ok").toString());
                        // Gives the new monster an initial wander goal and a random pause of 5 to
                        // 20 ticks.
                        AI_cal_goal(Monster[slot]);
                        run_load_repaint();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("create npc error!!");
            e.printStackTrace();
        }

    }

    /**
     * Only stores the prompt text; showing it and taking the answer happen outside this method.
     */
    private void run_check_dead() {//角色死亡（失血过多）
        if (player1.hp <= 0) {
            Dialog_give_popup_yes_or_no("失血过多,你渐渐失去了知觉...救援的话需要500金币.");
        }
    }

    /**
     * Only NPCs 9 to 11 move, and one with a pending dialog for the player is held standing.
     * Monsters that are not hidden patrol and chase within 50 px, or never chase while
     * player1.if_cloth is true; hidden ones count disappear_time and respawn after more than 200
     * ticks.
     */
    private void AI() {//NPC和怪物的AI
        Mission_Check("reachlevel");//当任务触发条件为达到等级时
        //目标对象，ID, NPC移动 走路和攻击
        for (int i = 1; i < 12; i++) {//NPC
            if (NPC[i].action != null) {
                if (i == 9 || i == 10 || i == 11 || i == 12) {//带有动画的npc
                    //如果说话标志为空，进行移动动作的随机化判断
                    if (player1.npc_dialog_next[i].equals("")) {
                        AI_patrol_and_attack(NPC[i], 0);//不朝主角移动
                    } else {
                        NPC[i].change_p_and_npc_state(Player_state_stand);
                    }
                }
            }
        }
        for (int slot = 0; slot < 10; slot++) {//怪物
            if (Monster[slot] != null) {
                if (Monster[slot].state != Player_state_disappear) {
                    if (player1.if_cloth) {
                        AI_patrol_and_attack(Monster[slot], 0);//不朝主角移动
                    } else {
                        AI_patrol_and_attack(Monster[slot], 50);
                    }
                } else {
                    Monster[slot].disappear_time++;
                    if (Monster[slot].disappear_time > 200) {
                        AI_monster_relife(Monster[slot]);//怪物复活
                    }
                }
            }
        }
    }

    /**
     * Restores the spawn point, full hp, a standing pose and a fresh animation, and clears any
     * queued damage numbers.
     */
    private void AI_monster_relife(Player_and_NPC monster) {//怪物复活
        monster.x = monster.init_x;
        monster.y = monster.init_y;
        monster.direction = Player_direction_down;
        monster.action = map.find_action_from_objaction_table_small(monster.imgid);
        monster.change_p_and_npc_state(Player_state_stand);
        monster.hp = monster.maxhp;
        for (int i = 0; i < monster.damage_show.length; i++) {//清除伤害显示
            monster.damage_show[i] = 0;
        }
    }

    /**
     * A range of 0 turns off both the front-zone attack start and chasing; monster 111 doubles the
     * range, so 100 px against the usual 50. Movement happens only when the character is not
     * attacking, hit, dead or hidden, while the hit resolution after it runs every tick regardless
     * of state.
     */
    private void AI_patrol_and_attack(Player_and_NPC player, int range) {//怪物攻击判断
        if (player.ID == 111) {
            range *= 2;    //怪物111
        }
        if ((player.state != Player_state_attack) && (player.state != Player_state_under_attack) && (player.state != Player_state_dead) && (player.state != Player_state_disappear)) {
            // When the player stands in the front zone, an attack starts with a level-dependent
            // chance; otherwise the character steps toward the player if within range on both
            // axes, or keeps wandering.
            if (range > 0 && AI_run_to_attack(player)) {
                //怪物处于战斗范围内，随机触发战斗
                if (get_monster_tel(player)) {
                    player.change_p_and_npc_state(Player_state_attack);
                }
            } else {
                if ((Math.abs(player.x - player1.x) < range) && (Math.abs(player.y - player1.y) < range)) {
                    AI_goal_attack_player(player, player1.x, player1.y);
                }
                // The mover's own collision cell is cleared before the step and set again after
                // it, so the mover is not blocked by itself.
                map.set_player_col(player, true);
                AI_npc_move(player);//怪物移动
                map.set_player_col(player, false);
            }
        }
        try {
            int npc_ring_pos;//0无攻击 1 怪物攻击到玩家 2玩家攻击到怪物 3同时
            // With skill 6 the claw effect replaces the player's weapon box for hit tests, and in
            // that case it can only report the player hitting, never being hit.
            if (player1.skill == 6) {//玩家技能ID
                npc_ring_pos = AI_effect_ring(player);
            } else {
                npc_ring_pos = AI_attack_ring(player);
            }
            if (npc_ring_pos != 0) {
                boolean b = false;
                switch (npc_ring_pos) {
                    case 2:
                        b = true;
                        break;
                    case 3:
                        b = true;
                        break;
                }
                // Results 2 and 3 both go to the player's strike, so when both sides connect in
                // the same tick only the player's hit is applied.
                if (b) {
                    // Critical test: a roll above lucky plus bonus gives a normal strike. Example:
                    // lucky 10 leaves rolls 0 to 10, 11 of 101, as criticals that deal the full
                    // maximum attack with no defence subtracted.
                    if (Rand(0, 100) > (player1.lucky + player1.effect_lucky)) {
                        //玩家攻击怪物
                        if (Rand(0, 100) <= (player1.rate + player1.effect_attack_rate - player.level)) {
                            int damage =
                                    AI_get_player_damage(player);
                            //技能效果
                            if (use_skill) {
                                // use_skill multiplies one hit by five and is spent by that hit.
                                damage *= 5;
                                use_skill = false;
                            }
                            AI_under_attack(player, damage);
                            player_attack_effect(player);
                        } else {
                            show_damage(-1, player);
                        }
                    } else {
                        AI_under_attack(player, tool_get_player_attack_num(1));//会心一击
                        player_attack_effect(player);
                    }
                } else {
                    // Monster damage is a roll between its attack bounds minus a tenth of the
                    // player's total defence. Example: attack 10 to 20 and defence 45 give 6 to
                    // 16; results of 0 or below are ignored by AI_under_attack.
                    int rand = Rand(player.attack_min, player.attack_max);
                    int more = tool_get_player_defence_num() / 10;
                    rand -= more;//被怪物攻击的话
                    // effect_damage_back comes straight off the monster's hp here, without the
                    // zero clamp or death handling of AI_under_attack.
                    player.hp -= player1.effect_damage_back;
                    AI_under_attack(player1, rand);
                    // The player is pushed 16 px in the direction the monster faces.
                    kick_back_player(player, player1, 16);
                }
            }
        } catch (Exception e) {
            System.out.println("AI_patrol_and_attack  attack error!");
            e.printStackTrace();
        }
    }

    /**
     * Applies per-hit life drain capped at max hp plus bonus, pushes the target back for skills 3
     * and 4 (36 and 48 px), and counts the combo.
     */
    private void player_attack_effect(Player_and_NPC player_and_NPC) {//玩家攻击时的附加效果
        player1.hp += player1.effect_xi_hp;
        if (player1.hp > (player1.maxhp + player1.effect_hp)) {
            player1.hp = player1.maxhp + player1.effect_hp;
        }
        if ((player1.skill == 3) || (player1.skill == 4)) {
            kick_back_player(player1, player_and_NPC, ((4 * player1.skill) * 3));//技能3、4击退目标
        }
        // A landed hit adds to the combo unless it lands on the very tick the 12-tick gap is
        // reached, when kick_num is still set but about to be reset by run().
        if (kick_num == 0 || (kick_timer - kick_lasttime) < 12) {//刚开始没有连击或仍在连击时间内，连击数加一
            tool_kick_num_add();
        }
    }

    /**
     * Restarts every digit animation so the new number pops in from its first frame, and stamps
     * the time of this hit.
     */
    private void tool_kick_num_add() {//连击加一
        kick_num++;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                kick_num_show[j][i] = 0;
            }
        }
        kick_lasttime = kick_timer;
    }

    /**
     * Chance that a monster in reach starts an attack this tick: levels below 10 use 60, 10 to 19
     * use 70, and 20 and up use 80; since Rand(0, 100) is inclusive these are 61, 71 and 81 out of
     * 101.
     */
    private boolean get_monster_tel(Player_and_NPC player) {//怪物发动攻击
        int i = 0;
        if (player.level < 10) {
            i = 60;
        }
        if ((player.level >= 10) && (player.level < 20)) {
            i = 70;
        }
        if (player.level >= 20) {
            i = 80;
        }
        if (Rand(0, 100) <= i) {
            return true;
        }
        return false;
    }

    /**
     * Dead targets are not moved.
     */
    private void kick_back_player(Player_and_NPC player, Player_and_NPC target, int max) {//按player的方向击退target
        if (target.state == Player_state_dead) {
            return;
        }
        tool_move_rejust(target, player, max);
    }

    /**
     * Moves the first argument max pixels along the second argument's facing, staying put if the
     * destination is blocked, and then recentres the camera on the player.
     */
    private void tool_move_rejust(Player_and_NPC player, Player_and_NPC target, int max) {
        map.set_player_col(player, true);
        switch (target.direction) {
            case Player_direction_up:
                setplayer_y(player.y - max, player);
                break;
            case Player_direction_down:
                setplayer_y(player.y + max, player);
                break;
            case Player_direction_left:
                setplayer_x(player.x - max, player);
                break;
            case Player_direction_right:
                setplayer_x(player.x + max, player);
                break;
        }
        map.set_player_col(player, false);
        Script_mapxy_syn();
    }

    /**
     * Passes the same character twice, so it lunges angle pixels in its own facing direction.
     */
    public void attack_forward_player(Player_and_NPC player, int angle) {//动画：怪物向前扑
        tool_move_rejust(player, player, angle);
    }

    /**
     * Example: an attack range of 18 to 26 rolls 22, and target defence 35 takes off 3, for 19
     * damage; the result can be 0 or negative.
     */
    public int AI_get_player_damage(Player_and_NPC target) { //总伤害=玩家基础攻击-敌人防御
        return Rand(tool_get_player_attack_num(0), tool_get_player_attack_num(1)) - target.defence / 10;
    }

    public int tool_get_player_defence_num() {//计算主角防御
        return tool_get_player_equip_defence() + player1.defence;
    }

    /**
     * Example: equipment attack 10, attack_min 5, attack_max 9, strength 21 and no bonus give a
     * minimum of 10 + 5 + 3 = 18 and a maximum of 10 + 9 + 7 = 26, so strength weighs more on the
     * maximum.
     */
    public int tool_get_player_attack_num(int max) {//获得玩家攻击力（最小，最大)
        //求最大值还是最小值

        int re;
        if (max == 0) {//返回最小值

            re = tool_get_player_equip_attack() + player1.attack_min + (player1.strength + player1.effect_strenth) / 7;
        } else {//最大值
            re = (tool_get_player_equip_attack() + player1.attack_max) + (player1.strength + player1.effect_strenth) / 3;
        }
        return re;
    }

    /**
     * Sums basicAttack over every equipment slot on each call, skipping empty slots.
     */
    public int tool_get_player_equip_attack() {//计算玩家装备的整体加成
        int attack = 0;
        for (int i = 0; i < getCanvas().EQUIP.size(); i++) {
            item equip = (item) getCanvas().EQUIP.elementAt(i);
            if (equip != null) {
                attack += equip.basicAttack;
            }
        }
        return attack;
    }

    public int tool_get_player_equip_defence() {
        int defence = 0;
        for (int i = 0; i < getCanvas().EQUIP.size(); i++) {
            item equip = (item) getCanvas().EQUIP.elementAt(i);
            if (equip != null) {
                defence += equip.basicDefance;
            }
        }
        return defence;
    }

    /**
     * Front reach zone: pos is 32 px, or 128 for monster 111 and 48 for monster 105. Facing up,
     * the player must be within pos horizontally and between pos/4 and pos above; example with pos
     * 32: 8 to 31 px above and less than 32 px to either side.
     */
    private boolean AI_run_to_attack(Player_and_NPC player) {//判断玩家是否在区域内
        int pos = 32;
        if (player.ID == 111) {
            pos *= 4;    //怪物111
        }
        if (player.ID == 105) {
            pos = pos * 3 / 2;    //怪物105
        }

        switch (player.direction) {
            case Player_direction_up:
                if (Math.abs(player.x - player1.x) < pos && player.y - player1.y >= pos / 4 && player.y - player1.y < pos) {
                    return true;
                }
                break;
            case Player_direction_down:
                if (Math.abs(player.x - player1.x) < pos && player1.y - player.y > pos / 4 && player1.y - player.y < pos) {
                    return true;
                }
                break;
            case Player_direction_left:
                if (Math.abs(player.y - player1.y) < pos &&
                        player.x - player1.x >= pos / 4 && player.x - player1.x < pos) {
                    return true;
                }
                break;
            case Player_direction_right:
                if (Math.abs(player.y - player1.y) < pos &&
                        player1.x - player.x > pos / 4 &&
                        player1.x - player.x < pos) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Positions in effect_show are screen coordinates, so the monster's box is converted by
     * subtracting the map scroll, unlike AI_attack_ring, which works in map coordinates. Only
     * active slots (frame above 0) are tested, all with the box of the frame the shared animation
     * is on.
     */
    private int AI_effect_ring(Player_and_NPC npc) {//技能特效是否打中npc 0无 2打中
        //攻击碰撞盒
        int effect = 0;
        int[] ring_point = magic_effect_ani[2].return_ct_at(0, magic_effect_ani[2].tempIndex_ani);//读取特效碰撞盒
        int[] chuangji_box_and_att_box = npc.AI_act_box_and_att_box();//读取npc的碰撞盒
        for (int i = 0; i < effect_show.length; i++) {
            if (effect_show[i][0] > 0) {
                int rand_effect_x = effect_show[i][2];
                int rand_effect_y = effect_show[i][3];
                if (AI_col_cal(
                        ring_point[4] + rand_effect_x,
                        ring_point[5] + rand_effect_y,
                        ring_point[6] + rand_effect_x,
                        ring_point[7] + rand_effect_y,

                        chuangji_box_and_att_box[0] + npc.x - map.mapx,
                        chuangji_box_and_att_box[1] + npc.y - map.mapy,
                        chuangji_box_and_att_box[2] + npc.x - map.mapx,
                        chuangji_box_and_att_box[3] + npc.y - map.mapy

                )) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Boxes come as eight values relative to a character's position: 0-3 the body box and 4-7 the
     * attack box. The target's attack box against the player's body gives 1, the player's attack
     * box against the target's body gives 2, and both together give 3.
     */
    private int AI_attack_ring(Player_and_NPC player) {//玩家和怪物的攻击碰撞盒，判断是否击中
        //玩家和怪物的攻击盒和碰撞盒
        boolean attack, attacked;
        attack = false;
        attacked = false;
        int player_box_and_att_box[] = new int[8];
        player_box_and_att_box = player1.AI_act_box_and_att_box();//读取玩家碰撞盒

        int target_box_and_att_box[] = new int[8];
        target_box_and_att_box = player.AI_act_box_and_att_box();//读取目标的攻击盒

        if (AI_col_cal(
                target_box_and_att_box[4] + player.x,
                target_box_and_att_box[5] + player.y,
                target_box_and_att_box[6] + player.x,
                target_box_and_att_box[7] + player.y,

                player_box_and_att_box[0] + player1.x,
                player_box_and_att_box[1] + player1.y,
                player_box_and_att_box[2] + player1.x,
                player_box_and_att_box[3] + player1.y

        )) {
            //npc攻击到玩家
            attacked = true;
        }
        if (AI_col_cal(
                player_box_and_att_box[4] + player1.x,
                player_box_and_att_box[5] + player1.y,
                player_box_and_att_box[6] + player1.x,
                player_box_and_att_box[7] + player1.y,

                target_box_and_att_box[0] + player.x,
                target_box_and_att_box[1] + player.y,
                target_box_and_att_box[2] + player.x,
                target_box_and_att_box[3] + player.y

        )) {
            //玩家打中目标
            attack = true;
        }

        if (attack == true && attacked == true) {
            return 3;
        }
        if (attacked == true) {
            return 1;
        }
        if (attack == true) {
            return 2;
        }

        return 0;
    }

    /**
     * Two boxes given as left, top, right, bottom. An empty box never collides, and edges must lie
     * strictly inside the other box. Example: (0,0,10,10) and (5,5,15,15) collide, while
     * (0,0,10,10) and (10,0,20,10) only touch and do not.
     */
    private boolean AI_col_cal(int x1, int y1, int x2, int y2, int p_x1, int p_y1, int p_x2, int p_y2) {
        if (p_x2 - p_x1 == 0 || p_y2 - p_y1 == 0 || x2 - x1 == 0 || y2 - y1 == 0) {
            return false;
        }
        if ((p_y1 > y1 && p_y1 < y2) || (p_y2 > y1 && p_y2 < y2)) {
            if ((p_x1 > x1 && p_x1 < x2) || (p_x2 > x1 && p_x2 < x2)) {
                return true;
            }
        }
        if ((y1 > p_y1 && y1 < p_y2) || (y2 > p_y1 && y2 < p_y2)) {
            if ((x1 > p_x1 && x1 < p_x2) || (x2 > p_x1 && x2 < p_x2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Player damage is reduced by effect_no_damage first. Every hit on a non-player spends one
     * power charge, even when it then deals nothing. Dead or hidden targets and non-positive
     * amounts are ignored; otherwise the amount is queued for display, hp is floored at 0, and the
     * target is either put into the hit state or killed.
     */
    public void AI_under_attack(Player_and_NPC target, int attacked_num) {
        try {
            if (target == player1) {
                attacked_num -= player1.effect_no_damage;
            } else { // NPC
                if (power_num > 0) {
                    power_num--;
                    if (power_num <= 0) {
                        getCanvas().EQUIP.setElementAt(null, 0);
                        getCanvas().runEquipEffect();
                    }
                }
            }

            if ((target.state == Player_state_dead) || (target.state == Player_state_disappear)) {
                return;
            }
            if (attacked_num <= 0) {
                return;
            }
            show_damage(attacked_num, target);
            target.hp -= attacked_num;
            if (target.hp < 0) {
                target.hp = 0;
            }
            if (target.hp > 0) {
                target.change_p_and_npc_state(Player_state_under_attack);
            } else {//死亡
                // Also reached for the player, where AI_kill_monster only sets the dead state.
                AI_kill_monster(target);
            }

        } catch (Exception e) {
            System.out.println("AI_under_attack error");
            e.printStackTrace();
        }
    }

    /**
     * Writes into the slot just behind the current ring position, wrapping from 0 to 4, so
     * draw_damage_show gives the number its full trip upward before it is cleared; -1 marks a
     * miss.
     */
    private void show_damage(int attacked_num, Player_and_NPC target) {//显示攻击数字
        int index = timer_damage_show - 1;
        if (index < 0) {
            index = 4;
        }
        target.damage_show[index] = attacked_num;
    }

    /**
     * Rewards for a player kill: experience equal to (the table value for the monster's ID and
     * level plus effect_exp) times 50, for example (3 + 0) * 50 = 150, followed by a level-up
     * check and the mission checks.
     */
    private void AI_kill_monster(Player_and_NPC target) {
        if (target.state == Player_state_dead) {
            return;
        }
        map.set_player_col(target, true);//不能移动
        target.change_p_and_npc_state(Player_state_dead);
        if (target == player1) {
            return;
        }
        player1.exp += (target.get_Monster_exp_for_Level(target.ID, target.level) + player1.effect_exp) * 50;
        AI_level_up();
        //玩家杀怪物，增加狩猎总数
        Mission_Check("killmonster");
        Mission_Check("mission_item_num");
        //玩家是否杀精英怪物
        if (target.ID >= 106 && target.ID <= 113) {//精英怪物ID区间
            Mission_Check("kill_elite");
        }
        // First an 11-in-101 roll, then the ID band sets the chance value passed on: 5 up to ID
        // 105, 15 for 106 to 110 and 30 for 111 to 113; without the roll it stays 0.
        int percent = 0;//掉落物品概率
        if (Rand(0, 100) <= 10) {
            if (target.ID <= 105) {
                percent = 5;
            } else if (target.ID > 105 && target.ID <= 110) {
                percent = 15;
            } else if (target.ID >= 111 && target.ID <= 113) {
                percent = 30;
            }
        }

        // Every kill builds an item from the item table, level/2 as a string, the EFFECT table and
        // the chance value; it is handed over when the player walks onto the body.
        target.it = new item(ITEM, target.level / 2 + "", EFFECT, percent + "", 0, 0);
    }

    /**
     * Gains at most one level per call; exp restarts at 0, and the next threshold grows by 50
     * times the old level, e.g. +50 on reaching level 2 and +100 on reaching level 3. hp and mp
     * refill to their new caps including bonuses.
     */
    private void AI_level_up() {
        if (player1.exp >= player1.nextlevel_exp) {
            player1.level++;
            player1.exp = 0;
            player1.nextlevel_exp += (50 * (player1.level - 1));
            player1.maxhp += 5;
            player1.hp = player1.maxhp + player1.effect_hp;
            player1.maxmp += 5;
            player1.mp = player1.maxmp + player1.effect_mp;
            player1.levelup_point += 3;
            player1.defence += 2;
            level_up_show = true;
        }
    }

    /**
     * Picks one axis: horizontal while more than 4 px away on x, otherwise vertical, and up when
     * also within 4 px on y. Example: a goal 10 px right and 40 px down makes the character head
     * right first.
     */
    private void AI_goal_attack_player(Player_and_NPC player, int x, int y) {//移动的目标设定
        player.goal_x = x;
        player.goal_y = y;//AI 逐步追击目标
        if (player.goal_x > player.x + 4) {
            player.direction = Player_direction_right;
        } else if (player.goal_x < player.x - 4) {
            player.direction = Player_direction_left;
        } else {
            if (player.goal_y > player.y + 4) {
                player.direction = Player_direction_down;
            } else {
                player.direction = Player_direction_up;
            }
        }
        player.change_p_and_npc_state(Player_state_walk);
    }

    /**
     * timer is the number of ticks the character stands after reaching the goal before AI_wait
     * picks a new one.
     */
    private void AI_cal_goal(Player_and_NPC player) {//怪物随机移到某地
        player.AI_npc_goal_x_y_dir(100, 100);//随机产生目标点
        player.change_p_and_npc_state(Player_state_walk);
        player.timer = Rand(5, 20);//随机停留时间
    }

    /**
     * Moves 4 px per tick along the current facing. Reaching the goal on the vertical axis makes
     * the character wait, and on the horizontal axis it turns toward the goal's y. When a
     * horizontal step is blocked, a chaser turns vertical and retries at once while any other
     * mover picks a new goal; a blocked vertical step always picks a new goal.
     */
    public void AI_npc_move(Player_and_NPC player) {//控制怪物移动
        boolean x = false;
        boolean y = false;
        switch (player.direction) {
            case Player_direction_up:
                if (player.y - 4 > player.goal_y) {
                    y = setplayer_y(player.y - 4, player);
                    AI_npc_move_change_dir(player);
                } else {
                    AI_wait(player);
                }
                break;
            case Player_direction_down:
                if (player.y + 4 < player.goal_y) {
                    y = setplayer_y(player.y + 4, player);
                    AI_npc_move_change_dir(player);
                } else {
                    AI_wait(player);
                }
                break;
            case Player_direction_left:
                if (player.x - 4 > player.goal_x) {
                    x = setplayer_x(player.x - 4, player);
                } else {
                    AI_dir_change_up_and_down(player);
                }
                AI_npc_move_change_dir(player);
                break;
            case Player_direction_right:
                if (player.x + 4 < player.goal_x) {
                    x = setplayer_x(player.x + 4, player);
                } else {
                    AI_dir_change_up_and_down(player);
                }
                AI_npc_move_change_dir(player);
                break;
        }
        if (x) {    //怪物移动不了时候
            if (player.goal_x == player1.x && player.goal_y == player1.y) {
                AI_dir_change_up_and_down(player);
                AI_npc_move(player);
            } else {
                AI_cal_goal(player);
            }
        }
        if (y) {
            AI_cal_goal(player);
        }
    }


    private void AI_npc_move_change_dir(Player_and_NPC player) {
        player.Actionindex = drawAction_walk_up + player.direction;//移动动作的序号，方向值0～3
        player.change_p_and_npc_state(Player_state_walk);
    }

    /**
     * Counts down one tick per call while standing, and picks a new random goal once the count is
     * zero.
     */
    public void AI_wait(Player_and_NPC player) {
        if (player.timer == 0) {    //随机动作
            AI_cal_goal(player);
        } else {
            player.timer--;
            player.change_p_and_npc_state(Player_state_stand);
        }
    }

    private void AI_dir_change_up_and_down(Player_and_NPC player) {
        if (player.goal_y > player.y) {
            player.direction = Player_direction_down;
        } else {
            player.direction = Player_direction_up;
        }
    }

    private void AI_dir_change_left_and_right(Player_and_NPC player) {
        if (player.goal_x > player.x) {
            player.direction = Player_direction_right;
        } else {
            player.direction = Player_direction_left;
        }
    }

    /**
     * Draws the current round; exceptions are printed and the frame counter still advances. In the
     * dialog and script rounds the letterbox slides in, and in play it slides out.
     */
    public void paint(Graphics g) {
        try {
            switch (Round) {
                case Round_load:
                    getCanvas().setCommands(getCanvas().COMMMAND_NULL, getCanvas().COMMMAND_NULL);
                    getCanvas().drawLoading(g, loading_bar * 100 / 8);
                    break;
                case Round_dialog_start:
                    draw_play(g);
                    //脚本遮幅起入
                    draw_script_frame(g, true);
                    //信息框
                    draw_mesbox(g, Npc_dialog);
                    //头像

                    draw_dialog_tou(g);
                    break;
                case Round_play:
                    draw_script_frame(g, false);
                    draw_play(g);
                    getCanvas().drawGameScreenBar(g);
                    break;
                case Round_script:
                    //脚本播放时npc朝下站立
                    for (int i = 1; i < NPC.length; i++) {
                        if (NPC[i].action != null) {
                            NPC[i].direction = Player_direction_down;
                            NPC[i].change_p_and_npc_state(Player_state_stand);
                        }
                    }
                    draw_play(g);
                    draw_script_frame(g, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (FPS_timer > 999999) {
            FPS_timer = 0;
        }
        FPS_timer++;
    }

    /**
     * Layer order: map, collision debug overlay, objects, hp bars and damage numbers (outside
     * towns only), claw effect, level-up animation, dialog markers, the timed popup, and finally
     * the stage name.
     */
    private void draw_play(Graphics g) throws Exception {
        map.Draw(g);
        map.draw_col_debug(g);
        draw_obj(g);
        if (tool_if_not_in_town()) {
            draw_hp(g);
            if (player1.state == Player_state_attack) {
                draw_kick_num(g);
            }
        }
        draw_effect(g);
        //升级
        if (level_up_show) {
            // The level-up animation plays until its end flag is set; then both that flag and
            // level_up_show are reset so it can play again at the next level.
            if (!common_ani[1].if_end) {
                common_ani[1].play_ani(g, player1.x - map.mapx, player1.y - map.mapy);
            } else {
                level_up_show = false;
                common_ani[1].if_end = false;
            }
        }
        //感叹号
        for (int i = 1; i < player1.npc_dialog_next.length; i++) {
            // Marks NPCs that have a pending dialog, 70 px above their feet.
            if (!player1.npc_dialog_next[i].equals("") && NPC[i].action != null && common_ani[2] != null) {
                common_ani[2].play_ani(g, NPC[i].x - map.mapx, NPC[i].y - 70 - map.mapy);
            }
        }
        if (popup_txt_no_stop != null) {
            draw_popup(g, popup_txt_no_stop);
            if (popup_timer == 0) {
                popup_txt_no_stop = null;
            } else {
                popup_timer--;
            }
        }
        //显示当前地图的地名
        if (transpot_data == null) {
            return;
        }
        // The stage name comes from the transpot_data row whose stage value equals the current
        // stage; rows without a stage are skipped.
        for (int i = 0; i < transpot_data.length; i++) {
            String s_stage = Player_and_NPC.get_value_from_Attribute(transpot_data[i], "stage");
            if (!s_stage.equals("") && stage == Integer.parseInt(s_stage)) {
                String s_name = Player_and_NPC.get_value_from_Attribute(transpot_data[i], "name");
                g.setColor(0xffffff);
                g.drawString(s_name, 5, SCREEN_HEIGHT - g_nFontHeight * 2 - 5, 0);
            }
        }
    }

    /**
     * Prepares a skill-6 burst: nine candidate points, one random point per cell of a 150 px
     * square centred on the player's screen position, then clears all claw slots and seeds slot 0
     * with a point taken out of the pool. Example: column j = 1 picks x from 50 to 100, minus 75,
     * so -25 to 25 around the player.
     */
    public void tool_cal_effect() {
        int g_nChatboxRectW = 150;// 特效范围
        explode.removeAllElements();//要更新特效
        //生成9个碎片位置
        for (int i = 0; i < 3; i++) {//碎片生成
            for (int j = 0; j < 3; j++) {
                explode_dress[i * 3 + j][0] = Rand(j * g_nChatboxRectW / 3, (j + 1) * g_nChatboxRectW / 3) + player1.x - map.mapx - g_nChatboxRectW / 2;
                explode_dress[i * 3 + j][1] = Rand(i * g_nChatboxRectW / 3, (i + 1) * g_nChatboxRectW / 3) + player1.y - map.mapy - g_nChatboxRectW / 2;
                explode.addElement(explode_dress[i * 3 + j]);
            }
        }

        for (int i = 0; i < effect_show.length; i++) {
            effect_show[i][0] = 0;
            effect_show[i][1] = 0;
        }
        int tel = Rand(0, explode.size() - 1);
        int[] rand = (int[]) explode.elementAt(tel);
        effect_show[0][2] = rand[0];
        effect_show[0][3] = rand[1];
        explode.removeElementAt(tel);


    }

    /**
     * One Action serves all five slots: each slot's frame and delay are loaded into it before
     * drawing and written back afterwards. Slot i starts only once slot i-1 is past frame 1, and
     * when a slot reaches frame 1 the next slot gets a point from the pool, so the marks appear
     * one after another in different places.
     */
    private void draw_effect(Graphics g) {
        if (player1.skill == 6) {

            Action mesh = magic_effect_ani[2];

            mesh.Actionindex_ani = 0;

            for (int i = 0; i < effect_show.length; i++) {
                //使爪痕的播放状态和播放时间和表先关联
                mesh.tempIndex_ani = effect_show[i][0];
                mesh.delay_ani = effect_show[i][1];

                //爪痕重复显示和位置生成
                if (i == 0 || (i > 0 && effect_show[i - 1][0] > 1)) {
                    mesh.play_ani(g, effect_show[i][2], effect_show[i][3]);//显示当前爪痕
                    //为下一个爪痕随机取一个位置
                    if (mesh.tempIndex_ani == 1) {
                        if (i < effect_show.length - 1) {
                            int tel = Rand(0, explode.size() - 1);
                            int[] rand = (int[]) explode.elementAt(tel);
                            effect_show[i + 1][2] = rand[0];
                            effect_show[i + 1][3] = rand[1];
                            explode.removeElementAt(tel);
                        }
                    }
                }
                //使爪痕的播放状态和播放时间重新存入表格
                effect_show[i][0] = mesh.tempIndex_ani;
                effect_show[i][1] = mesh.delay_ani;
            }
        }
    }

    /**
     * Bar height is h_max / script_show_time_max * script_show_time with integer division, so 30 /
     * 4 = 7 per step and a full letterbox is 28 px, not 30. The height is computed before the
     * counter moves, so each change shows on the next paint.
     */
    private void draw_script_frame(Graphics g, boolean start_end) {
        int h_max = 30;
        int h_cur = h_max / script_show_time_max * script_show_time;
        if (start_end) {
            if (script_show_time < script_show_time_max) {
                script_show_time++;
            }
        } else {
            if (script_show_time > 0) {
                script_show_time--;
            }
        }
        g.setColor(0);
        g.fillRect(0, 0 - h_max + h_cur, SCREEN_WIDTH, h_max);
        g.fillRect(0, SCREEN_HEIGHT - h_cur, SCREEN_WIDTH, h_max);
    }

    /**
     * Bar length scales hp to 30 px, e.g. 45 of 90 hp gives 15 px. This method also updates
     * timer_damage_show, so the damage ring advances only while bars are drawn, which means
     * outside towns.
     */
    private void draw_hp(Graphics g) {//主角和怪物的血的显示
        int width = 30;
        int height = 6;
        timer_damage_show = (FPS_timer / 5) % 5;//更新showDamage
        int hp_x1 = player1.x - map.mapx - 13;
        int hp_y1 = player1.y - map.mapy - 70;

        //红色血条
        g.setColor(0xff0000);
        g.fillRect(hp_x1 + 1, hp_y1 + 1, player1.hp * width / player1.maxhp, height - 1);
        g.setColor(0);//黑色外框
        g.drawRect(hp_x1, hp_y1, width + 1, height);

        draw_damage_show(g, player1, hp_x1, hp_y1);//主角的伤害值显示

        for (int i = 0; i < Monster.length; i++) {
            if (Monster[i] != null) {
                if (Monster[i].state != Player_state_dead && Monster[i].state != Player_state_disappear) {
                    int hp_monster_x1 = Monster[i].x - map.mapx - 15;
                    int hp_monster_y1 = Monster[i].y - map.mapy - 70;

                    //红色血条
                    g.setColor(0xff0000);
                    g.fillRect(hp_monster_x1 + 1, hp_monster_y1 + 1, Monster[i].hp * width / Monster[i].maxhp, height - 1);
                    g.setColor(0);
                    g.drawRect(hp_monster_x1, hp_monster_y1, width + 1, height);

                    draw_damage_show(g, Monster[i], hp_monster_x1, hp_monster_y1);
                }
            }
        }
    }

    /**
     * Draws the combo label right-aligned at the screen edge and the count to its left, and
     * nothing when there is no combo.
     */
    private void draw_kick_num(Graphics g) {
        if (kick_num <= 0) {
            return;
        }
        int x = SCREEN_WIDTH;
        int y = 120;
        //连击字样
        g.drawImage(kick, x, y - 25, Graphics.RIGHT | Graphics.TOP);
        drawGamenum2_ani(g, x - kick.getWidth(), y, kick_num, num2, 11);

    }

    /**
     * Slot order follows timer_damage_show: the slot at the current position (i = 0) is drawn
     * highest, 50 px above, and the one just behind it (i = 4) lowest. A new value enters at i = 4
     * and rises 10 px each time the ring advances, until it reaches i = 0 and is cleared after
     * that draw.
     */
    private void draw_damage_show(Graphics g, Player_and_NPC player, int x, int y) {
        int height = 10;
        for (int i = 0; i < 5; i++) {
            int timer = timer_damage_show + i;
            if (timer >= 5) {
                timer -= 5;
            }
            if (player.damage_show[timer] != 0) {
                if (player.damage_show[timer] == -1) {
                    g.drawImage(miss, x, y - (5 - i) * height, 0);//未击中的效果
                } else if (player.damage_show[timer] == tool_get_player_attack_num(1)) {
                    drawGamenum(g, x, y - (5 - i) * height, player.damage_show[timer], num2, 11);//深蓝色数字
                } else {
                    drawGamenum(g, x, y - (5 - i) * height, player.damage_show[timer], num1, 9);//浅蓝色数字
                }
            }
        }
        player.damage_show[timer_damage_show] = 0;
    }

    //用数字图片绘制数值
    public void drawGamenum(Graphics g, int x, int y, long num, Image img, int width) {
        int height = img.getHeight();
        int len = count_digit(num);
        int n;
        for (int i = 0; i < len; i++) {
            n = (int) num % 10;
            num /= 10;
            g.setClip(x - width * (i + 1), y, width, height);
            g.drawImage(img, (x - width * (i + 1)) + (10 - n) * width, y, Graphics.RIGHT | Graphics.TOP);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    /**
     * Same layout as drawGamenum, but each digit is animation n of common_ani[6], with its frame
     * and delay kept per digit in kick_num_show.
     */
    public void drawGamenum2_ani(Graphics g, int x, int y, long num, Image img, int width) {
        int height = img.getHeight();
        int len = count_digit(num);
        int n;
        for (int i = 0; i < len; i++) {
            n = (int) num % 10;
            num /= 10;
            common_ani[6].Actionindex_ani = n;
            common_ani[6].tempIndex_ani = kick_num_show[i][0];
            common_ani[6].delay_ani = kick_num_show[i][1];
            common_ani[6].play_ani(g, x - width * (i + 1), y);
            kick_num_show[i][0] = common_ani[6].tempIndex_ani;
            kick_num_show[i][1] = common_ani[6].delay_ani;
        }
    }

    /**
     * Example: 1234 gives 4; 0 and negative numbers give 1.
     */
    public int count_digit(long n) {          //判断一个数的长度
        int len = 1;
        while (n > 9) {
            n /= 10;
            len++;
        }
        return len;
    }

    private void drawload(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int p = (loading_bar * 100) / 8;
        if (p > 100) {
            p = 100;
        }
        g.setColor(0xffffff);
        g.drawString(new StringBuffer().append("载入中..").append(p).append("%").toString(), 5, SCREEN_HEIGHT - 2 * g_nFontHeight, 0);
    }

    /**
     * Draws in object-table order, and rows for characters use column 5 to find their slot.
     * Transport objects are drawn only when their exit is not blocked, ground rows are skipped,
     * and a failure on one row is printed without stopping the others.
     */
    private void draw_obj(Graphics g) {
        for (int i = 0; i < map.obj_height; i++) {
            if (Round == Round_load) {
                break;
            }
            int type = map.objTable[i][4];
            int x = map.objTable[i][1];
            int y = map.objTable[i][2];
            try {
                if (map.is_npc(type)) {
                    int npc_index = map.objTable[i][5];
                    if (NPC[npc_index] != null) {
                        draw_player_npc_monster(g, NPC[npc_index]);
                    }
                } else if (map.is_monster(type)) {
                    int monster_index = map.objTable[i][5];
                    if (Monster[monster_index] != null && Monster[monster_index].state != Player_state_disappear) {
                        draw_player_npc_monster(g, Monster[monster_index]);
                    }
                } else if (map.is_player(type)) {
                    draw_player_npc_monster(g, player1);
                } else if (map.is_bullet(type)) {
                    int bullet_index = map.objTable[i][5];
                } else if (map.is_transport(type)) {
                    String[] t = Transpot_data_find(Integer.toString(stage));
                    if (check_road_block(type, t).equals("")) {
                        draw_img_or_ani(i, g);
                    }
                } else if (type != style_ground) {

                    draw_img_or_ani(i, g);
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("draw obj error! id:").append(map.objTable[i][0]).toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "1" when the exit for this direction is blocked in the stage's road_block value, and
     * "" otherwise.
     */
    private String check_road_block(int type, String[] transpot_data_road) {
        return Transpot_dir_block(type, Player_and_NPC.get_value_from_Attribute(transpot_data_road, "road_block"));
    }

    /**
     * Ids below 500 are static images, centred horizontally with their bottom at the object point;
     * other ids are animations whose state lives in columns 6 to 8 of the row.
     */
    public void draw_img_or_ani(int index, Graphics g) {
        int id = map.objTable[index][0];
        int x = map.objTable[index][1] - map.mapx;
        int y = map.objTable[index][2] - map.mapy;
        if (id < 500) {
            Image image = map.find_img_from_objImg_table_small(id);
            if (image != null) {
                g.drawImage(image, x - image.getWidth() / 2, y, Graphics.LEFT | Graphics.BOTTOM);
            }
        } else {
            Action action = map.find_action_from_objaction_table_small(id);
            if (action != null) {
                play_obj_ani(action, g, x, y, index);
            }
        }
    }

    /**
     * Draws the current frame, counts the row's delay down by one, and then lets run_actionIndex
     * move the frame on.
     */
    public void play_obj_ani(Action action, Graphics g, int x, int y, int i) {
        action.drawAction(g, map.objTable[i][6], map.objTable[i][7], x, y);//画具体的哪一帧图
        if (map.objTable[i][8] > 0) {
            map.objTable[i][8]--;
        }
        map.objTable[i][7] = run_actionIndex(action, map.objTable[i][6], map.objTable[i][7], i);
    }

    /**
     * When the delay is below 1 the frame advances and loads that frame's delay; after the last
     * frame it wraps to 0 without loading a delay, so frame 0 lasts a single draw. Example with 3
     * frames: 0, 1, 2, 0.
     */
    public int run_actionIndex(Action action, int actionIndex, int actionSubIndex, int i) {
        int total = action.get_TotalSequence(actionIndex);
        if (map.objTable[i][8] < 1) {
            if (actionSubIndex + 1 < total) {
                actionSubIndex++;
                map.objTable[i][8] = action.get_action_delay(actionIndex, actionSubIndex, 0);
            } else {
                actionSubIndex = 0;
            }
        }
        return actionSubIndex;
    }

    /**
     * Draws the shared ground animation, then the sprite, then the hit flash on top while under
     * attack; characters without an action are skipped.
     */
    private void draw_player_npc_monster(Graphics g, Player_and_NPC npc) {
        if (npc.action != null) {
            common_ani[4].play_ani(g, npc.x - map.mapx, npc.y - map.mapy);
            npc.draw_ani(g, npc.x - map.mapx, npc.y - map.mapy);//角色图像
            if (npc.state == Player_state_under_attack) {
                magic_effect_ani[1].play_ani(g, npc.x - map.mapx, npc.y - map.mapy);//受击效果
            }
        }
    }

    /**
     * Sizes the box for dialog before drawing; an empty string draws nothing at all.
     */
    public void draw_mesbox(Graphics g, String s) {//脚本人物说话框
        if (s.equals("")) {
            return;
        }
        Messagebox_set_dialog();
        getCanvas().drawMiddleBox(g, StringBox_X, StringBox_Y, StringBox_Width, StringBox_Height, 1);
        Messagebox_drawChatString(g, s, 0);
    }

    /**
     * The box is centred vertically, or placed at the bottom of the screen while the canvas is in
     * the yes/no popup state.
     */
    public void draw_popup(Graphics g, String s) {
        Messagebox_set_popup(s);
        getCanvas().drawMiddleBox(g, StringBox_X, StringBox_Y, StringBox_Width, StringBox_Height, 0);
        Messagebox_drawChatString(g, s, 1);
    }

    /**
     * Also assigns the yes and no commands on every draw.
     */
    public void draw_popup_yes_or_no(Graphics g, String s) {
        Messagebox_set_popup(s);
        getCanvas().drawMiddleBox(g, StringBox_X, StringBox_Y, StringBox_Width, StringBox_Height, 0);
        Messagebox_drawChatString(g, popup_message_yes_or_no, 1);
        getCanvas().setCommands(getCanvas().COMMMAND_yes, getCanvas().COMMMAND_no);
    }


    /**
     * Fire moves to the next page; on the last page it resets paging and asks Dialog_set_Npc_say
     * for the next sentence, which ends the dialog and returns to pre_round when none is left.
     */
    public void key_process_dialog() {
        if (key_fire) {
            if (g_nChatPageIndex < g_nChatTotalPage) {//还有下一页
                g_nChatPageIndex++;
            } else if (g_nChatPageIndex == g_nChatTotalPage) {
                g_nChatPageIndex = 1;
                g_nChatTotalPage = 1;//重置状态
                Dialog_set_Npc_say(pre_round);
            }
        }
        key_fire = false;
    }

    /**
     * No movement or attacks happen while the player is hit or dead; the player's collision cell
     * is lifted during the walk so the player cannot block itself.
     */
    public void key_process() {//控制主角的运动和开关
        for (int i = 0; i < timer_key.length; i++) {
            timer_key[i]--;
            if (timer_key[i] < 0) {
                timer_key[i] = 0;
            }
        }
        if (player1.state == Player_state_under_attack || player1.state == Player_state_dead) {
            return;
        }
        map.set_player_col(player1, true);
        key_walk(player1);
        map.set_player_col(player1, false);
        key_playing_fire(player1);
    }

    /**
     * Fire talks to an NPC in front if there is one. Otherwise, outside towns and while if_cloth
     * is false, it starts an attack: skill 0 becomes skill 1, skills 1 to 4 select pose skill + 1
     * (skill 2 gives pose 3), and skills 5 and 6 do nothing here.
     */
    private void key_playing_fire(Player_and_NPC player) {//控制按下fire键时的行为
        Player_and_NPC monster;
        monster = null;
        if (key_fire) {
            Player_and_NPC npc = tool_find_what_npc_on_here(player.direction);//找到前方NPC
            if (npc != null && (map.is_npc(npc.ID))) {
                Dialog_get_npc_dialog(npc);
            } else {
                if (tool_if_not_in_town() && player1.if_cloth == false) {
                    if (player1.skill == 0) {
                        player1.skill = 1;
                        player.change_p_and_npc_state(Player_state_attack);
                    } else if (player1.skill == 1) {
                        player1.pose = 2;
                        player.change_p_and_npc_state(Player_state_attack);
                    } else if (player1.skill == 2) {
                        player1.pose = 3;
                        player.change_p_and_npc_state(Player_state_attack);
                    } else if (player1.skill == 3) {
                        player1.pose = 4;
                        player.change_p_and_npc_state(Player_state_attack);
                    } else if (player1.skill == 4) {
                        player1.pose = 5;
                        player.change_p_and_npc_state(Player_state_attack);
                    }
                    System.out.println(new StringBuffer().append("pose").append(player1.pose).append("skill").append(player1.skill).toString());
                }
            }
        }
        key_fire = false;
    }

    /**
     * Direction keys take priority in the order left, right, up, down. Releasing all keys stops a
     * walk or run and turns run off. A new direction turns the player and, because the facing then
     * matches, also moves them on the same tick; nothing moves during an attack.
     */
    private void key_walk(Player_and_NPC player) {
        int direction = -1;
        if (key_left) {
            direction = Player_direction_left;
        } else if (key_right) {
            direction = Player_direction_right;
        } else if (key_up) {
            direction = Player_direction_up;
        } else if (key_down) {
            direction = Player_direction_down;
        }
        if (direction == -1 && (player.state == Player_state_walk ||
                player.state == Player_state_run)
                ) {
            player.change_p_and_npc_state(Player_state_stand);
            run = false;
        }
        if (player.state == Player_state_attack) {
            return;
        }
        if (direction != -1 && direction != player.direction) {
            player.direction = direction;
            player.change_p_and_npc_state(Player_state_stand);
        }
        if (direction == player.direction) {
            key_move_player(player);
            if (run == false) {
                player.change_p_and_npc_state(Player_state_walk);
            } else {
                player.change_p_and_npc_state(Player_state_run);
            }
        }

    }


    /**
     * The step is 8 px, or 12 px when running. The camera scrolls with the player only when moving
     * left or up from 296 or less, or right or down from 120 or more, and while the scroll stays
     * within 0 to 176 horizontally and map_y_offset to 96 vertically. Every pressed key applies,
     * and each axis move stops on a blocked cell.
     */
    private void key_move_player(Player_and_NPC player) {//控制主角的移动
        int v = 8;
        if (run) {
            v = 12;
        }
        if (key_left) {
            if (player1.x <= 296 && map.mapx - v >= 0) {
                setmap_x(map.mapx, player, -v);
            }
            setplayer_x(player.x - v, player);
        }
        if (key_right) {
            if (player1.x >= 120 && map.mapx + v <= 176) {
                setmap_x(map.mapx, player, v);
            }
            setplayer_x(player.x + v, player);
        }
        if (key_up) {
            if (player1.y <= 296 && map.mapy - v >= map_y_offset) {
                setmap_y(map.mapy, player, -v);
            }
            setplayer_y(player.y - v, player);
        }
        if (key_down) {
            if (player1.y >= 120 && map.mapy + v <= 96) {
                setmap_y(map.mapy, player, v);
            }
            setplayer_y(player.y + v, player);
        }
        // Checks run after the move in this order: pick-ups, signs, near-triggered scripts, and
        // last the exits, since an exit ends this stage.
        key_move_player_check_pocket();//检查是否拾取物品
        key_move_player_check_sign();//检查路标
        Script_check("near");//检查是否接近触发NPC
        key_move_player_check_transport_link_map();//检查地图传送点
    }

    /**
     * Shows a sign's text as a timed popup the first time the player comes within 25 px of it
     * during this stage visit.
     */
    private void key_move_player_check_sign() {
        int ret = tool_find_what_road_sigh_on_here();
        if (ret != -1 && sign_show[ret - style_road_sign_up] == 0) {
            Dialog_popup_no_stop(Transpot_road_sigh_txt(stage, ret));
            sign_show[ret - style_road_sign_up] = 1;
        }
    }

    /**
     * Takes the loot of the first dead monster within 20 px on both axes and hides it, which
     * starts its respawn countdown; at most one body is handled per move.
     */
    private void key_move_player_check_pocket() {
        for (int i = 0; i < Monster.length; i++) {
            if (Monster[i] == null) { // 说明该怪物不存在
                continue;
            }
            if (Monster[i].state == Player_state_dead) { // 说明该怪物已被杀死
                int dx = Math.abs(player1.x - Monster[i].x);
                int dy = Math.abs(player1.y - Monster[i].y);
                if (dx <= 20 && dy <= 20) {//玩家与掉落物品的距离
                    tao_add_item(Monster[i]);
                    Monster[i].change_p_and_npc_state(Player_state_disappear);
                    return;
                }
            }
        }
    }

    /**
     * Item ids above 3000 stand for gold: id 3025 gives 25 plus effect_gold. Other items go into
     * the pack; when addItemInPack reports no room nothing is added, and the caller still hides
     * the body.
     */
    public void tao_add_item(Player_and_NPC mon) {
        int index = mon.it.id;
        //加入装备
        if (index > 3000) {
            player1.gold += index - 3000 + player1.effect_gold;
        } else {
            if (getCanvas().addItemInPack(mon.it)) {
                System.out.println("物品 " + mon.it.name + "收入包中");
            }
        }
    }

    /**
     * Finds the exit under the player, then the target stage from the stage's link value and the
     * exit's road_block flag; only an unblocked exit starts the transfer.
     */
    private void key_move_player_check_transport_link_map() {//进入地图
        String s_next_stage;
        int ret = _key_move_check_transport();//检查地图出口
        if (ret != -1) {
            String[] transpot_data_road = Transpot_data_find(Integer.toString(stage));
            s_next_stage = Transpot_dir_link(ret, Player_and_NPC.get_value_from_Attribute(transpot_data_road, "link"));
            System.out.println(new StringBuffer().append("next_stage").append(s_next_stage).toString());
            String road_block = check_road_block(ret, transpot_data_road);
            if (road_block.equals("")) {
                _key_transport(s_next_stage, ret);
            }
        }
    }

    /**
     * Leaving through one side enters the next stage through the opposite one. Example: a right
     * exit sets transpot to the left style, so the player appears 45 px right of that stage's left
     * portal. The load round then rebuilds the stage on the next run().
     */
    private void _key_transport(String s_next_stage, int ret) {//跳转地图
        stage = Integer.parseInt(s_next_stage);
        if (stage == 0) {
            System.out.println("传送点错误");
        }
        _key_move_new_stage_clearmem();//清除上一地图的npc怪物
        switch (ret) {//跳转到下一地图
            case style_transport_up://上
                transpot = style_transport_down;
                break;
            case style_transport_down://下
                transpot = style_transport_up;
                break;
            case style_transport_left://左
                transpot = style_transport_right;
                break;
            case style_transport_right://右
                transpot = style_transport_left;
                break;
        }
        changeRound(Round_load);
    }

    /**
     * NPC slots keep their objects and only lose their action, while monster slots are emptied;
     * signs, scroll and collision are reset for the new map.
     */
    public void _key_move_new_stage_clearmem() {//清除上一地图的npc怪物
        for (int i = 1; i < 12; i++) {
            NPC[i].action = null;
        }
        for (int slot = 0; slot < 10; slot++) {
            Monster[slot] = null;
        }
        System.gc();
        for (int k = 0; k < sign_show.length; k++) {
            sign_show[k] = 0;
        }
        map.mapx = 0;
        map.mapy = map_y_offset;
        map.clear_col_map();//清除阻挡
    }

    /**
     * Exit zone: within 15 px horizontally of the portal point, and from 30 px above it down to
     * the point itself. Example: a portal at (100, 200) triggers for x 85 to 115 and y 170 to 200.
     * The last matching row wins.
     */
    private int _key_move_check_transport() {
        int ret = -1;
        for (int i = 0; i < map.transport.length; i++) {
            if ((player1.x >= (map.transport[i][1] - 15)) &&
                    (player1.x <= (map.transport[i][1]) + 15) &&
                    (player1.y >= (map.transport[i][2] - 30)) &&
                    (player1.y <= (map.transport[i][2]))) {
                ret = map.transport[i][0];
            }
        }
        return ret;
    }

    /**
     * Stages 1 and 3 are towns, with no attacks, hp bars or damage numbers.
     */
    public boolean tool_if_not_in_town() {
        if (stage == 1 || stage == 3) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first present NPC, in slot order, that lies less than 32 px ahead of the player
     * in the given direction and less than 24 px off to the side.
     */
    private Player_and_NPC tool_find_what_npc_on_here(int direction) {
        for (int i = 1; i < NPC.length; i++) {
            if (NPC[i].action != null && tool_find_what_on_dir(NPC[i].x, NPC[i].y, direction)) {
                System.out.println(new StringBuffer().append("前方npc:").append(NPC[i].ID).toString());
                return NPC[i];
            }
        }
        return null;
    }

    /**
     * Returns the first living monster within 15 px of the point on both axes.
     */
    public Player_and_NPC tool_find_what_monster_on_here(int x, int y, int direction) {
        for (int slot = 0; slot < Monster.length; slot++) {
            if (Monster[slot] != null && Math.abs(x - Monster[slot].x) <= 15 && Math.abs(y - Monster[slot].y) <= 15 && Monster[slot].state != Player_state_dead) {
                return Monster[slot];
            }
        }
        return null;
    }

    /**
     * Returns the sign style of the first sign within 25 px of the player, or -1; rows with style
     * 0 are treated as empty.
     */
    private int tool_find_what_road_sigh_on_here() {
        for (int i = 0; i < map.road_sigh.length; i++) {
            if (map.road_sigh[i][0] != 0) {
                int x = map.road_sigh[i][1];
                int y = map.road_sigh[i][2];
                if (Math.abs(x - player1.x) <= 25 && Math.abs(y - player1.y) <= 25) {
                    return map.road_sigh[i][0];
                }
            }
        }
        return -1;
    }

    /**
     * The object must be strictly ahead. Example: facing up with the player at y 100, it finds
     * something at y 69 to 99 whose x is within 23 px.
     */
    private boolean tool_find_what_on_dir(int x, int y, int dir) {
        switch (dir) {
            case Player_direction_up:
                if (player1.y - y > 0 && player1.y - y < 16 * 2 && Math.abs(player1.x - x) < 24) {
                    return true;
                }
                break;
            case Player_direction_down:
                if (y - player1.y > 0 && y - player1.y < 16 * 2 && Math.abs(player1.x - x) < 24) {
                    return true;
                }
                break;
            case Player_direction_left:
                if (player1.x - x > 0 && player1.x - x < 16 * 2 && Math.abs(player1.y - y) < 24) {
                    return true;
                }
                break;
            case Player_direction_right:
                if (x - player1.x > 0 && x - player1.x < 16 * 2 && Math.abs(player1.y - y) < 24) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Entering load resets the progress bar and picks a tip index from 1 to littleTips.length - 1;
     * entering play straight from load also resets the progress text and calls the canvas's
     * play_sound.
     */
    public void changeRound(int r) {
        switch (r) {
            case Round_load:
                loading_bar = 0;
                loading_tip = Rand(1, Main.littleTips.length - 1);
                break;
            case Round_play://载入完成后进入游戏
                if (Round == Round_load) {
                    getCanvas().loadString = "0%";
                    Round = r;
                    getCanvas().play_sound();

                }
                break;
            default:
                break;
        }
        Round = r;
    }

    //人物移动、检查阻挡，被阻挡时返回true
    public boolean setplayer_x(int x, Player_and_NPC player) {
        if ((map.Check_Block(x, player.y))) {
            player.x = x;
        } else {
            return true;
        }
        return false;
    }

    public boolean setplayer_y(int y, Player_and_NPC player) {
        if (map.Check_Block(player.x, y)) {
            player.y = y;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Scrolls by v only when the player's own step of v is free, keeping camera and player in
     * step; the caller passes the current scroll as x.
     */
    public void setmap_x(int x, Player_and_NPC player, int v) {
        if ((map.Check_Block(player.x + v, player.y))) {
            map.mapx = x + v;
        }
    }

    public void setmap_y(int y, Player_and_NPC player, int v) {
        if (map.Check_Block(player.x, player.y + v)) {
            map.mapy = y + v;
        }
    }

    /**
     * All canvas access goes through the MIDlet's single instance.
     */
    private Main getCanvas() {
        return (Midlet.instance.c);
    }

    public int Rand(int min, int max) {
        // Takes abs of the shared generator's nextInt modulo the span, so the
        // result lies in [min, max] inclusive. Example: Rand(5, 20) gives 0..15 plus 5. Callers
        // pass min <= max; Rand(0, 100) yields 101 possible values, so "<= 10" is roughly an 11%
        // chance.
        return Math.abs(Player_and_NPC.random.nextInt()) % (max - min + 1) + min;

    }

    /**
     * Only the exact value "false" fails; a missing rule, or any other value, passes.
     */
    public boolean run_Attribute_rule(String[] attribute, Player_and_NPC player) {
        String rule = Player_and_NPC.get_value_from_Attribute(attribute, "rule");
        if (rule.equals("false")) {
            return false;
        }
        return true;
    }

    /**
     * Reads the array as name/value pairs and acts on every recognised name in order. nextDialog
     * takes a two-digit NPC id, skips one separator character and uses the rest as the dialog id,
     * e.g. "05,A3" gives NPC 5 dialog "A3"; it also clears the talking NPC's own pending dialog.
     */
    public void run_Attribute_dialog(String[] attribute, Player_and_NPC player) {
        for (int i = 0; i < attribute.length; i += 2) {
            String attname = attribute[i];
            String attvalue = attribute[i + 1];
            if (attname.equals("dialogContent")) {
                set_dialog_box_str(attvalue);
            }
            if (attname.equals("nextDialog")) {
                int npcid = Integer.parseInt(attvalue.substring(0, 2));
                String next_dialog_id = attvalue.substring(3);
                player1.npc_dialog_next[player.ID] = "";
                player1.npc_dialog_next[npcid] = next_dialog_id;
                System.out.println(new StringBuffer().append("npc").append(npcid).append(" next").append(next_dialog_id).toString());
            }
            if (attname.equals("getMission")) {
                player.get_mission(attvalue, player.ID);
            }
            // The two restricted shops open only after an open_shop pair has unlocked them; other
            // shop names always open.
            if (attname.equals("shop")) {
                if (!attvalue.equals("原力") || player1.open_shop_yuan) {
                    if (!attvalue.equals("卷轴") || player1.open_shop_juan) {
                        shop = attvalue;
                    }
                }
            }
            if (attname.equals("open_shop")) {
                if (attvalue.equals("原力")) {
                    player1.open_shop_yuan = true;
                } else if (attvalue.equals("卷轴")) {
                    player1.open_shop_juan = true;
                }
            }
            if (attname.equals("get_item")) {
                Dialog_give_popup_stay(item_add_tao(attvalue) ? new StringBuffer().append("获得").append(attvalue).toString() : "背包已满");
            }
            if (attname.equals("gold")) {
                int num;
                num = Integer.parseInt(attvalue);
                player1.gold += num;
                Dialog_give_popup_stay(new StringBuffer().append("获得").append(num).append("金币").toString());
            }
            if (attname.equals("message")) {
                Dialog_give_popup_stay(attvalue);
            }
            // Value format: a two-digit stage, one separator, then seven characters holding the
            // four road_block flags, e.g. "04,1,0,0,0" blocks the up exit of stage 4.
            if (attname.equals("road_block") || attname.equals("road_block1")) {
                String s_stage = attvalue.substring(0, 2);
                String value = attvalue.substring(3, 10);
                Transpot_change(new StringBuffer().append("").append(Integer.parseInt(s_stage)).toString(), "road_block", value);
            }
            if (attname.equals("bonus")) {
            }
        }
    }

    /**
     * Finds items by exact name and puts a fresh copy in the first empty pack slot; returns false
     * when the name is unknown or no slot is empty.
     */
    private boolean item_add_tao(String attr) {
        item new_prop = null;
        for (int i = 0; i < ITEM.length; i++) {
            if (Player_and_NPC.get_value_from_Attribute(ITEM[i], "name").equals(attr)) {
                new_prop = getCanvas().create_NewItem_nomal_by_id(i);
                //加在背包的第一个空位中
                for (int j = 0; j < getCanvas().TotalItem; j++) {
                    item it = (item) getCanvas().PACK.elementAt(j);
                    if (it == null) {
                        getCanvas().PACK.setElementAt(new_prop, j);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void run_bouns_road_block(String[] attribute, String s_stage, String[] bonus_name) {
        String next_bonus = "";
        for (int i = 0; i < bonus_name.length; i++) {
            if (!Player_and_NPC.get_value_from_Attribute(attribute, bonus_name[i]).equals("")) {
                String[] block =
                        new String[] {"road_block_left", "road_block_right", "road_block_up", "road_block_down"};
                Transpot_change(s_stage, block[i], "");
                next_bonus = Player_and_NPC.get_value_from_Attribute(attribute, bonus_name[i]);
            }
        }
        Dialog_give_popup_stay(next_bonus);
    }

    /**
     * Each style applies only to missions in the received state. Counters live in column 2 of
     * CompleteMission, and an optional stage value limits where a mission can progress or
     * complete.
     */
    public void run_Attribute_mission(String[] attribute, int index, String style) {
        if (attribute[0] == null) {
            return;
        }
        String value = Player_and_NPC.get_value_from_Attribute(attribute, style);
        if (value.equals("")) {
            return;
        }
        if (style.equals("reachlevel") && CompleteMission[index][0] == mission_receive) {
            if (player1.level >= Integer.parseInt(value)) {
                tool_reach_mission(index);
                Dialog_give_popup_stay("达到任务等级");
                return;
            }
        }
        //达到物品个数
        if (style.equals("mission_item_num") && CompleteMission[index][0] == mission_receive) {
            int num = Integer.parseInt(value);
            // Each kill has a one-in-two chance of producing one mission item.
            if (Rand(0, 1) == 0) {
                String tstr = Player_and_NPC.get_value_from_Attribute(attribute, "missionitem");
                String s_stage = Player_and_NPC.get_value_from_Attribute(attribute, "stage");
                if (!tstr.equals("")) {
                    if (s_stage.equals("") || Integer.parseInt(s_stage) == stage) {
                        Dialog_give_popup_stay(new StringBuffer().append("获得<000255000>").append(tstr).toString());
                        CompleteMission[index][2]++;
                        if (CompleteMission[index][2] >= num) {
                            tool_reach_mission(index);
                        }

                    }
                }
            }
        }
        //杀怪物N个
        if (style.equals("killmonster") && CompleteMission[index][0] == mission_receive) {
            int num = Integer.parseInt(value);
            // Completion is checked before counting, so the kill that finds the counter at num - 1
            // completes the mission. Example with num 3: kills one and two count up to 2, and kill
            // three completes it without counting; off-stage kills at that point neither count nor
            // complete.
            if (CompleteMission[index][2] >= num - 1) {
                String tstr = Player_and_NPC.get_value_from_Attribute(attribute, "missionitem");
                String s_stage = Player_and_NPC.get_value_from_Attribute(attribute, "stage");
                if (s_stage.equals("") || Integer.parseInt(s_stage) == stage) {
                    if (!tstr.equals("")) {
                        Dialog_give_popup_stay(new StringBuffer().append("获得<000255000>").append(tstr).toString());
                    } else {
                        String tstr1 = Player_and_NPC.get_value_from_Attribute(attribute, "name");
                        Dialog_give_popup_stay(new StringBuffer().append("<000255000>").append(tstr1).append("<255255255>任务完成!").toString());
                    }
                    tool_reach_mission(index);
                }
            } else {
                // With usepower set, a kill counts once per equipped power item, and not at all
                // without one.
                String usepower = Player_and_NPC.get_value_from_Attribute(attribute, "usepower");
                if (!usepower.equals("")) {
                    for (int slot = 0; slot < getCanvas().EQUIP.size(); slot++) {
                        item Attribute = (item) getCanvas().EQUIP.elementAt(slot);
                        if (Attribute != null && Attribute.type.equals("power")) {
                            CompleteMission[index][2]++;
                        }
                    }
                } else {
                    CompleteMission[index][2]++;
                }
            }
        }
        //杀精英怪
        if (style.equals("kill_elite") && CompleteMission[index][0] == mission_receive) {
            String stage_modify = Player_and_NPC.get_value_from_Attribute(attribute, "stage");
            if (stage == Integer.parseInt(stage_modify)) {
                String name = Player_and_NPC.get_value_from_Attribute(attribute, "name");
                Dialog_give_popup_stay(new StringBuffer().append("<000255000>").append(name).append("<255255255>任务完成!").toString());
                tool_reach_mission(index);
                return;
            }
        }
    }

    /**
     * Sends the player back to the giving NPC: the mission's nextDialog value, after its first
     * three characters, becomes that NPC's pending dialog.
     */
    private void tool_reach_mission(int index) {
        CompleteMission[index][0] = mission_reach;

        String returnNpcid = Player_and_NPC.get_value_from_Attribute(TakeMission[index], "nextDialog");
        int npcid = CompleteMission[index][1];
        player1.npc_dialog_next[npcid] = returnNpcid.substring(3);
    }

    /**
     * Collects item values by kind into a 20-slot array: 0 attack, 1 any defence kind, 2 healing,
     * 3 pet hp. Later pairs of the same kind overwrite earlier ones, and unused slots stay null.
     */
    public String[] run_Attribute_item(String[] attribute) {
        String[] val = new String[20];
        if (attribute[0] == null) {
            return val;
        }

        for (int i = 0; i < attribute.length; i += 2) {
            String attname = attribute[i];
            String attvalue = attribute[i + 1];
            if (attname.equals("attack")) {
                val[0] = attvalue;
            }
            if (attname.equals("def_armour") || attname.equals("def_helmet") || attname.equals("def_hand") || attname.equals("def_shoes")
                    || attname.equals("def_leg")) {
                val[1] = attvalue;
            }
            if (attname.equals("medicine_hp")) {
                val[2] = attvalue;
            }
            if (attname.equals("pet_hp")) {
                val[3] = attvalue;
            }
        }
        return val;
    }

    /**
     * Maps the first recognised attribute to an equipment slot from 0 to 6, or returns -1 when
     * none is found or the array is empty.
     */
    public int run_Attribute_item_equip(String[] attribute) {
        if (attribute[0] == null) {
            return -1;
        }
        for (int i = 0; i < attribute.length; i += 2) {
            String attname = attribute[i];
            if (attname.equals("attack")) {
                return 0;
            }
            if (attname.equals("def_helmet")) {
                return 1;
            }
            if (attname.equals("def_armour")) {
                return 2;
            }
            if (attname.equals("def_hand")) {
                return 3;
            }
            if (attname.equals("def_leg")) {
                return 4;
            }
            if (attname.equals("def_shoes")) {
                return 5;
            }
            if (attname.equals("pet_hp")) {
                return 6;
            }
        }
        return -1;
    }

    /**
     * NPCs without dialog data are ignored. Reached missions for this NPC are turned in first, so
     * the dialog chosen next already reflects the hand-in.
     */
    private void Dialog_get_npc_dialog(Player_and_NPC npc) {
        int id;
        id = 0;
        if (npc.DIALOG == null) {
            return;
        }
        too_check_npc_mission(npc);
        npc.get_dialog();
        Dialog_show(Round_play);
    }

    /**
     * Moves every reached mission of this NPC to the finished state and points the NPC at the
     * mission's return dialog.
     */
    private void too_check_npc_mission(Player_and_NPC npc) {
        for (int i = 0; i < TakeMission.length; i++) {
            if (CompleteMission[i][1] == npc.ID && CompleteMission[i][0] == mission_reach) {
                String dialog = Player_and_NPC.get_value_from_Attribute(TakeMission[i], "nextDialog");
                player1.npc_dialog_next[npc.ID] = dialog.substring(3);
                CompleteMission[i][0] = mission_finish;
            }
        }
    }

    /**
     * Parses the raw string in Npc_dialog into NpcDialog, loads the first sentence, and enters the
     * dialog round only if that left some text; with nothing to show, Dialog_set_Npc_say has
     * already returned to r.
     */
    private void Dialog_show(int r) {//显示对话，结束后回到状态r
        pre_round = r;
        Dialog_get_Npc_dialog(Npc_dialog);
        System.out.println(new StringBuffer().append("Npc_dialog").append(Npc_dialog).toString());
        Dialog_set_Npc_say(r);
        System.out.println(new StringBuffer().append("").append(Npc_dialog).toString());
        if (Npc_dialog.length() != 0) {
            changeRound(Round_dialog_start);
        }
    }

    /**
     * With no sentence left, it clears the dialog, returns to r and raises the popup state, then
     * the shop state, so when both are pending the shop request comes last. Otherwise it loads
     * portrait, side and text of the next sentence, and an empty portrait field means portrait 0.
     */
    public void Dialog_set_Npc_say(int r) {
        if (NpcDialog[Npc_dialog_index][0] == null) {//对话结束
            Dialog_reset();
            changeRound(r);
            if (popup_message != null) {//弹出提示
                getCanvas().change_state(STATE_popup_message);
            }
            if (shop != null) {
                getCanvas().change_state(STATE_shop);
            }
        } else {
            dialog_left_right = 0;
            dialog_tou = 0;
            if (!NpcDialog[Npc_dialog_index][0].equals("")) {
                dialog_tou = Integer.parseInt(NpcDialog[Npc_dialog_index][0]);
            }
            if (NpcDialog[Npc_dialog_index][1].equals("左侧")) {
                dialog_left_right = 1;
            } else {
                dialog_left_right = 2;
            }
            set_dialog_box_str(NpcDialog[Npc_dialog_index][2]);
            Npc_dialog_index++;
        }
    }

    public void set_dialog_box_str(String dialog_str) {
        Npc_dialog = dialog_str;
    }

    /**
     * Loads each portrait file on first use and keeps it; a missing file draws nothing. The image
     * sits on top of the box, with its bottom on the box's top edge.
     */
    private void draw_dialog_tou(Graphics g) {//说话人的头像，画在对话框上方左侧或右侧
        try {
            if (img_portrait[dialog_tou] == null) {
                img_portrait[dialog_tou] = Image.createImage("/portrait/" + dialog_tou + ".png");
            }
        } catch (IOException e) {
            return;
        }
        int x = dialog_left_right == 1 ? StringBox_X : StringBox_X + StringBox_Width - img_portrait[dialog_tou].getWidth();
        g.drawImage(img_portrait[dialog_tou], x, StringBox_Y, Graphics.LEFT | Graphics.BOTTOM);
    }


    //'$'分隔字段，'#'分隔句子
    public void Dialog_get_Npc_dialog(String NPC_s) {
        int i, j;
        i = 0;
        j = 0;
        int index = 0;
        for (int k = 0; k < NPC_s.length(); k++) {
            char c = NPC_s.charAt(k);
            if (c == '$') {
                j++;
            } else if (c == '#') {
                i++;
                j = 0;
            } else {
                if (NpcDialog[i][j] == null) {
                    NpcDialog[i][j] = "";
                }
                NpcDialog[i][j] += c;
            }
        }
    }

    /**
     * Clears every sentence cell and the shown text, so the next dialog parses into an empty table
     * and starts from row 0.
     */
    public void Dialog_reset() {
        this.Npc_dialog_index = 0;
        for (int i = 0; i < NpcDialog.length; i++) {
            for (int j = 0; j < NpcDialog[i].length; j++) {
                NpcDialog[i][j] = null;
            }
        }
        set_dialog_box_str("");
    }


    /**
     * Non-blocking popup, drawn for 10 paints over play.
     */
    public void Dialog_popup_no_stop(String s) {
        popup_txt_no_stop = s;
        popup_timer = 10;
    }

    /**
     * Stores a message that is shown once the current dialog ends.
     */
    public void Dialog_give_popup_stay(String s) {
        popup_message = s;
        popup_timer = 5;
    }

    public void Dialog_give_popup(String s) {
        popup_message = s;
    }

    public void Dialog_give_popup_yes_or_no(String s) {
        popup_message_yes_or_no = s;
    }

    public void Messagebox_set_popup(String s) {
        this.StringBox_Width = SCREEN_WIDTH;
        this.StringBox_X = (SCREEN_WIDTH - this.StringBox_Width) / 2;
        int line = Messagebox_Stringline(s);
        this.StringBox_Height = (line + 1) * (g_nFontHeight + 2);
        if (getCanvas().STATE == STATE_popup_yes_or_no) {
            line += 1;
            this.StringBox_Y = SCREEN_HEIGHT - this.StringBox_Height;
        } else {
            this.StringBox_Y = (SCREEN_HEIGHT - this.StringBox_Height) / 2;
        }
    }

    /**
     * Dialog box inset by the canvas margin on the left, right and bottom, five text rows tall.
     */
    public void Messagebox_set_dialog() {
        this.StringBox_X = getCanvas().bian;
        this.StringBox_Y = SCREEN_HEIGHT - 5 * (g_nFontHeight + 2) - getCanvas().bian;
        this.StringBox_Width = SCREEN_WIDTH - (StringBox_X) * 2;//改变框的大小
        this.StringBox_Height = 5 * (g_nFontHeight + 2);
    }

    /**
     * Lays the text out for the current box width and reports one extra line for spacing.
     */
    public int Messagebox_Stringline(String dialog) {
        String[][] t = _Messagebox_String_copy(dialog);
        return stringLines + 1;//空一行
    }

    //颜色格式：<RRRGGGBBB>，'/'换行
    private String[][] _Messagebox_String_copy(String dialog) {
        wordPerLine = (StringBox_Width - getCanvas().bian * 4) / g_nFontWidth;
        String[][] text = new String[100][wordPerLine];
        int num = 0;
        for (int i = 0; i < text.length; i++) {
            for (int j = 0; j < wordPerLine; j++) {
                text[i][j] = "";
            }
        }
        char[] ch = dialog.toCharArray();
        int index = 0;
        while (index < ch.length) {
            for (int i = 0; i < wordPerLine; i++) {
                if (index >= ch.length) {
                    break;
                }
                if (ch[index] == '<') {
                    for (int m = 0; m < 11; m++) {
                        text[num][i] += ch[index++];
                    }
                }
                if (ch[index] == '/') {
                    text[num][i] += ch[index++];
                    break;
                }
                text[num][i] += ch[index++];
            }
            num++;
        }
        stringLines = num;
        return text;
    }

    /**
     * Uses the cached layout when t matches the last string. Rows on the current page are drawn
     * cell by cell: a tag cell sets the colour, which then carries over to later cells, and a '/'
     * cell ends the row.
     */
    public void Messagebox_drawChatString(Graphics g, String t, int mode) {//颜色
        int r, gr, b;
        r = 255;
        gr = 255;
        b = 255;
        g.setColor((r << 16) | (gr << 8) | b);
        String text[][];
        if (t.compareTo(s_last_dialog) == 0) {
            text = tempString_last;
        } else {
            text = _Messagebox_String_copy(t);
            s_last_dialog = t;
            tempString_last = text;
        }
        // Rows per page: with font height 12 and a dialog box of 5 * 14 = 70 px, (70 - 12) / 14 =
        // 4. Example: 7 lines then make 2 pages; at 4 lines or fewer the total page count is left
        // as it was.
        int wordLineMax = (StringBox_Height - g_nFontHeight) / (g_nFontHeight + 2);//每页最大行数
        int x = StringBox_X + (StringBox_Width - StringBox_X) / 2 - g_nFontWidth * (wordPerLine) / 2;//文字起始位置x
        if (stringLines > wordLineMax) {
            g_nChatTotalPage = stringLines / wordLineMax;
            if (stringLines % wordLineMax != 0) {
                g_nChatTotalPage++;
            }
        }
        g.setColor(0xffffff);
        String s = "";
        for (int i = 0; i < stringLines; i++) {
            //要显示的版面  顶部 底部
            if (i >= (g_nChatPageIndex - 1) * wordLineMax) {
                if (i < g_nChatPageIndex * wordLineMax) {
                    for (int j = 0; j < (wordPerLine); j++) {
                        if (text[i][j].equals("")) {
                            continue;
                        }
                        String word = text[i][j];
                        if (word.charAt(0) == '<') {
                            g.setColor(Integer.parseInt(word.substring(1, 4)),
                                    Integer.parseInt(word.substring(4, 7)),
                                    Integer.parseInt(word.substring(7, 10)));
                            word = word.substring(11);
                        }
                        if (word.charAt(0) == '/') {
                            break;
                        }
                        g.drawString(word, x + j * g_nFontWidth, StringBox_Y + font.getHeight() / 2 - (g_nChatPageIndex - 1) * wordLineMax * (font.getHeight() + 2) + i * (font.getHeight() + 2), 0);
                        s += word;
                    }
                }
            }

        }
    }

    /**
     * Each layer is inset one more pixel on every side, and its height is height + 3 - 2 * (i +
     * 2), so height - 1 for the outer layer and height - 7 for the innermost.
     */
    public void Tool_draw_rect(Graphics g, int x, int y, int width, int height) {//对话框分层
        for (int i = 0; i < MENU_COLOR.length; i++) {
            g.setColor(MENU_COLOR[i][0], MENU_COLOR[i][1], MENU_COLOR[i][2]);
            g.fillRect(x + i, y + i, width - 2 * i, height + 3 - 2 * (i + 2));
        }
    }

    public boolean MissionHadBeenComplete(String[] mission) {//判断当前任务是否完成
        return false;
    }

    //任务中心
    public int Mission_Take(String[] s, int id, boolean s_eq_r, int a, int b) {
        String Attribute_name = Player_and_NPC.get_value_from_Attribute(s, "name");
        if (MissionHadBeenTake(Attribute_name)) {
            System.out.println("任务已经接受！");
            return MISSION_HAD_BEEN_TAKE;
        } else {
            if (s != null) {
                if (Mission_add(s, id, s_eq_r, a, b) == data_full) {
                    return data_full;
                } else {
                    return add_succes;
                }
            } else {
                System.out.println("没有符合条件的任务！");
                return GET_MISSION_NOTHING;
            }
        }
    }

    /**
     * True when any stored mission has this name, whatever its state.
     */
    public boolean MissionHadBeenTake(String m_name) {//判断当前任务是否接受
        boolean f = false;
        for (int i = 0; i < TakeMission.length; i++) {
            if (TakeMission[i][0] != null) {
                String Attribute_name = Player_and_NPC.get_value_from_Attribute(TakeMission[i], "name");
                if (Attribute_name.compareTo(m_name) == 0) {
                    f = true;
                }
            }
        }
        return f;
    }

    /**
     * True only for a stored mission with this name that has been handed in.
     */
    public boolean MissionHadBeenfinish(String m_name) {
        boolean f = false;
        for (int i = 0; i < TakeMission.length; i++) {
            if (TakeMission[i][0] != null) {
                String Attribute_name = Player_and_NPC.get_value_from_Attribute(TakeMission[i], "name");
                if (Attribute_name.equals(m_name) && CompleteMission[i][0] == mission_finish) {
                    f = true;
                }
            }
        }
        return f;
    }

    /**
     * Copies exactly 20 strings from s, so s must be at least that long; returns data_full when
     * all 20 rows are in use.
     */
    private int Mission_add(String[] s, int id, boolean s_eq_r, int a, int b) {
        for (int i = 0; i < TakeMission.length; i++) {
            if (TakeMission[i][0] == null) {
                System.arraycopy(s, 0, TakeMission[i], 0, 20);
                if (s_eq_r) {
                    tool_reach_mission(i);
                } else {
                    CompleteMission[i][0] = mission_receive;
                }
                CompleteMission[i][1] = id;
                CompleteMission[i][3] = b;
                CompleteMission[i][4] = a;
                System.out.println("任务已经成功添加");
                return add_succes;
            }
        }
        System.out.println("任务列表已经满了！");
        return data_full;
    }

    /**
     * Runs one trigger style against every mission row; empty rows return straight away inside
     * run_Attribute_mission.
     */
    private void Mission_Check(String s) {//任务完成条件判断
        //reachlevel
        //killmonster
        for (int i = 0; i < TakeMission.length; i++) {
            run_Attribute_mission(TakeMission[i], i, s);
        }
    }

    /**
     * Reads the same file as init_Item, through tool_read_dat_to, but leaves the canvas's ITEM
     * reference unchanged.
     */
    public void Item_load() {
        try {
            String path = "/npc/ITEM.dat";
            InputStream is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            ITEM = new String[Integer.parseInt(dis.readUTF())][20];
            Item_take_num = new int[ITEM.length];
            Item_endure = new int[ITEM.length];
            TakeItem = new String[ITEM.length][20];
            System.out.println("-----------Item_load----------------");
            Player_and_NPC.tool_read_dat_to(dis, ITEM);
            dis.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load item data error ").append(ex).toString());
        }
    }

    //道具增强功能：名字加"+level"，各数值按等级提升
    private String[] Item_level(String[] nItem, int level) {
        String name = Player_and_NPC.get_value_from_Attribute(nItem, "name");
        nItem = Player_and_NPC.set_value_from_Attribute(nItem, "name", new StringBuffer().append(name).append("+").append(level).toString());

        String[] toLevelUp = new String[] {"price", "need_str", "attack", "def_helmet", "def_armour", "def_hand",
                "def_leg", "def_shoes"};
        for (int i = 0; i < toLevelUp.length; i++) {
            String value = Player_and_NPC.get_value_from_Attribute(nItem, toLevelUp[i]);
            if (!value.equals("")) {
                int i_value = Integer.parseInt(value);
                nItem =
                        Player_and_NPC.set_value_from_Attribute(
                                nItem, toLevelUp[i], new StringBuffer().append("").append(i_value + (i_value / 12) * level).toString());
            }
        }
        return nItem;
    }

    /**
     * File layout: a UTF string holding the row count, then 20 UTF strings per row. The parallel
     * per-item arrays are reallocated to that count, and the finished table is shared with the
     * canvas. A read error is printed, and the arrays keep whatever had been built.
     */
    public void init_Item(String path) {
        try {
            InputStream is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            ITEM = new String[Integer.parseInt(dis.readUTF())][20];
            Item_take_num = new int[ITEM.length];
            Item_endure = new int[ITEM.length];
            TakeItem = new String[ITEM.length][20];
            for (int i = 0; i < ITEM.length; i++) {
                System.out.print(new StringBuffer().append("").append(i).toString());
                for (int j = 0; j < ITEM[i].length; j++) {
                    ITEM[i][j] = dis.readUTF();
                    System.out.print(new StringBuffer().append(" ").append(ITEM[i][j]).toString());
                }
                System.out.println("");
            }
            dis.close();
            getCanvas().ITEM = ITEM;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("加载道具数据").append(path).append("错误 = ").append(ex).toString());
        }
    }

    /**
     * Reads only the row-count header of the transport file, returning 0 on error.
     */
    public int Transpot_max() {
        int num = 0;
        try {
            String path = "/npc/transpot.dat";
            InputStream is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            num = Integer.parseInt(dis.readUTF());
            dis.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load transpot  data error ").append(ex).toString());
        }
        return num;
    }

    /**
     * Replaces the whole table from the file, 20 strings per stage row.
     */
    public void Transpot_data_load() {
        try {
            String path = "/npc/transpot.dat";
            InputStream is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            transpot_data = new String[Integer.parseInt(dis.readUTF())][20];
            System.out.println("----------Transpot_data_load-----------------");
            Player_and_NPC.tool_read_dat_to(dis, transpot_data);
            dis.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load transpot  data error ").append(ex).toString());
        }
    }

    /**
     * Compares the stage text exactly, so "3" does not match "03"; returns null when no row
     * matches.
     */
    private String[] Transpot_data_find(String s_stage) {
        for (int i = 0; i < transpot_data.length; i++) {
            String stage = Player_and_NPC.get_value_from_Attribute(transpot_data[i], "stage");
            if (stage.equals(s_stage)) {
                return transpot_data[i];
            }
        }
        return null;
    }

    /**
     * Picks the attribute for the sign's direction and returns its text for the given stage, or
     * null for an unknown sign style.
     */
    private String Transpot_road_sigh_txt(int stage_id, int direction) {
        String sigh_attr = null;
        switch (direction) {
            case style_road_sign_up:
                sigh_attr = "road_sigh_up";
                break;
            case style_road_sign_down:
                sigh_attr = "road_sigh_down";
                break;
            case style_road_sign_left:
                sigh_attr = "road_sigh_left";
                break;
            case style_road_sign_right:
                sigh_attr = "road_sigh_right";
                break;
        }
        if (sigh_attr == null) {
            return null;
        }
        return Player_and_NPC.get_value_from_Attribute(Transpot_data_find(Integer.toString(stage_id)), sigh_attr);
    }

    /**
     * The link value holds four two-digit stage numbers at offsets 0, 3, 6 and 9, for up, down,
     * left and right. Example: "02,05,00,07" with a right exit gives "07", which _key_transport
     * parses as stage 7.
     */
    private String Transpot_dir_link(int direction, String s) {
        String ret = null;
        if (s.equals("")) {
            System.out.println("本地图连接link错误");
            return null;
        }
        switch (direction) {
            case style_transport_up:
                ret = s.substring(0, 2);
                break;
            case style_transport_down:
                ret = s.substring(3, 5);
                break;
            case style_transport_left:
                ret = s.substring(6, 8);
                break;
            case style_transport_right:
                ret = s.substring(9, 11);
                break;
        }
        return ret;
    }

    /**
     * Reads the flag at offset 0, 2, 4 or 6 for up, down, left or right; only "1" blocks, and any
     * other character or an empty value means open.
     */
    private String Transpot_dir_block(int direction, String s) {
        String ret = "";
        if (s.equals("")) {
            ret = "";
            return ret;
        }
        switch (direction) {
            case style_transport_up:
                ret = s.substring(0, 1);
                break;
            case style_transport_down:
                ret = s.substring(2, 3);
                break;
            case style_transport_left:
                ret = s.substring(4, 5);
                break;
            case style_transport_right:
                ret = s.substring(6, 7);
                break;
        }
        if (ret.equals("1")) {
            ret = "1";
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * Overwrites the value of each pair named type in the stage's row and returns the stage name;
     * it does not add the pair when it is missing, and returns null for an unknown stage.
     */
    private String Transpot_change(String s_stage, String type, String value) {//type="road_block" val="1"
        for (int i = 0; i < transpot_data.length; i++) {
            String stage = Player_and_NPC.get_value_from_Attribute(transpot_data[i], "stage");
            String name = Player_and_NPC.get_value_from_Attribute(transpot_data[i], "name");
            if (stage.equals(s_stage)) {
                for (int j = 0; j < transpot_data[i].length; j += 2) {
                    if (transpot_data[i][j].equals(type)) {
                        transpot_data[i][j + 1] = value;
                    }
                }
                return name;
            }
        }
        return null;
    }

    /**
     * Reads only the script count header, returning 0 on error.
     */
    public int Script_get_num() {
        try {
            String path = "/npc/script.dat";
            InputStream is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            int num = Integer.parseInt(dis.readUTF());
            dis.close();
            return num;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Script_get_num error ").append(ex).toString());
        }
        return 0;
    }

    /**
     * Played flags survive a reload unless a new game starts, and only scripts not yet played are
     * put back into script_v.
     */
    public void Script_data_load() {
        try {
            String path = "/npc/script.dat";
            InputStream is = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            script_data = new String[Integer.parseInt(dis.readUTF())][20];
            if (script_if_is_over == null || gamestart) {
                script_if_is_over = new int[script_data.length];
            }
            script_v.removeAllElements();
            System.out.println(new StringBuffer().append("------------").append("script_data load").append("---------------").toString());
            Player_and_NPC.tool_read_dat_to(dis, script_data);
            dis.close();
            for (int i = 0; i < script_data.length; i++) {
                if (script_if_is_over[i] == 0) {
                    script_v.addElement((script_data[i]));
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("load script data error ").append(ex).toString());
        }
    }

    /**
     * Looks the script up by name in the full table; an unknown name counts as finished.
     */
    public boolean Script_if_finish(String s) {
        boolean ret = true;
        for (int i = 0; i < script_data.length; i++) {
            String name = Player_and_NPC.get_value_from_Attribute(script_data[i], "name");
            if (name.equals(s)) {
                return script_if_is_over[i] != 0;
            }
        }

        return ret;
    }

    /**
     * Scans unplayed scripts whose style matches. A "near" script fires within 40 px of a present
     * NPC named by near_who, or within 40 px of a point given as "SS,XXX,YYY" on stage SS;
     * "gamestart" scripts fire unconditionally. Firing switches to the script round.
     */
    public void Script_check(String style) {//脚本触发条件
        try {

            for (int i = 0; i < script_v.size(); i++) {
                if (script_if_is_over[i] != 0) {
                    continue;
                }
                String[] Attribute = (String[]) script_v.elementAt(i);

                if (style.equals(Player_and_NPC.get_value_from_Attribute(Attribute, "style"))) {
                    if (style.equals("near")) {
                        //接近触发脚本
                        String near_who = Player_and_NPC.get_value_from_Attribute(Attribute, "near_who");
                        String near_xy = Player_and_NPC.get_value_from_Attribute(Attribute, "near_xy");
                        if (!near_who.equals("")) {//获取触发者的ID
                            Player_and_NPC pn = tool_find_who(Integer.parseInt(near_who));
                            int span = 40;
                            if (pn.action != null && (Math.abs(player1.x - pn.x) <= span) && (Math.abs(player1.y - pn.y) <= span)) {
                                run_Attribute_script(Attribute, i);
                            }
                        }
                        if (!near_xy.equals("")) {//触发条件
                            String s_stage = near_xy.substring(0, 2);
                            String s_near_x = near_xy.substring(3, 6);
                            String s_near_y = near_xy.substring(7, 10);
                            int near_x = Integer.parseInt(s_near_x);
                            int near_y = Integer.parseInt(s_near_y);
                            int span = 40;
                            if (Integer.parseInt(s_stage) == stage) {
                                if ((Math.abs(player1.x - near_x) <= span) && (Math.abs(player1.y - near_y) <= span)) {
                                    run_Attribute_script(Attribute, i);
                                }
                            }
                        }
                    }
                    if (style.equals("gamestart")) {
                        run_Attribute_script(Attribute, i);
                    }
                }
            }

        } catch (NumberFormatException e) {
            System.out.println("Script_check error");
            e.printStackTrace();
        }
    }

    /**
     * Executes one step of a script per call, and the caller keeps calling while in the script
     * round. A step reporting -1 moves to the next name/value pair, and null pairs also report -1,
     * so empty trailing pairs in a 20-string array are passed at one per tick. At the end the
     * script is marked played and either returns to play or, after a next_script step, continues
     * with the following script_v entry.
     */
    public int run_Attribute_script(String[] Attribute, int index) {//根据script.dat文档显示剧情等
        changeRound(Round_script);
        script_array_index = index;
        if (Attribute[0] == null) {
            return -1;
        }

        int ret = script_list(Attribute, script_index);//具体脚本分类函数
        if (ret == -1) {    //当前脚本项完成，跳到下一项
            script_index += 2;
            System.out.println("script_index:" + script_index);
        }
        if (script_index >= Attribute.length) {//脚本是否结束标志
            script_index = 0;
            script_if_is_over[script_array_index] = 1;
            if (script_next) {
                script_array_index++;
                script_next = false;

            } else {
                changeRound(Round_play);//返回操作状态
            }
        }
        return -1;
    }

    /**
     * Names without a case here, such as the script's own name or style pairs, fall through and
     * finish at once. Multi-frame steps return 0 until done, and finishing clears script_load_ini
     * for the next step.
     */
    private int script_list(String[] Attribute, int index) {
        if (Attribute[index] == null) {
            return -1;
        }
        String attname = Attribute[index];
        String attvalue = Attribute[index + 1];
        // Opens a dialog that returns to the script round when closed; the step itself completes
        // now, so the next pair runs after the dialog.
        if (attname.equals("dialogContent") || attname.equals("dialogContent1")) {
            set_dialog_box_str(attvalue);
            Dialog_show(Round_script);//转为执行脚本模式
        }
        if (attname.equals("nextDialog")) {
            int npcid = Integer.parseInt(attvalue.substring(0, 2));
            String next_dialog_id = attvalue.substring(3);
            player1.npc_dialog_next[npcid] = next_dialog_id;
        }
        // Value "XXX,YYY" with three-digit coordinates; the player's old collision cell is lifted
        // before the teleport.
        if (attname.equals("setplayerxy")) {
            int x = Integer.parseInt(attvalue.substring(0, 3));
            int y = Integer.parseInt(attvalue.substring(4, 7));
            map.set_player_col(player1, true);//清除旧位置的阻挡
            player1.x = x;
            player1.y = y;
        }
        if (attname.equals("next_script")) {
            script_next = true;
        }
        if (attname.equals("getMission")) {    //获取任务
            int npcid = Integer.parseInt(Player_and_NPC.get_value_from_Attribute(Attribute, "near_who"));
            Player_and_NPC npc = NPC[npcid];
            npc.get_mission(attvalue, npc.ID);
        }
        //移动地图
        if (attname.equals("move_map")) {
            // The camera eases over the first half of move_map_timer_max frames and holds for the
            // second half. Example: scrolling from 0 to 100 with a maximum of 20, frame 1 gives
            // 10, frame 5 gives 50, frame 10 gives 100, and frames 11 to 20 hold.
            if (!script_load_ini) {
                int x = Integer.parseInt(attvalue.substring(0, 3));
                int y = Integer.parseInt(attvalue.substring(4, 7));
                script_mapx_org = map.mapx;
                script_mapy_org = map.mapy;
                script_mapx = mapx_check(x);
                script_mapy = mapy_check(y);
                script_load_ini = true;
            }
            if (move_map_timer < move_map_timer_max) {
                move_map_timer++;
                if (move_map_timer <= move_map_timer_max / 2) {
                    map.mapx = script_mapx_org + (script_mapx - script_mapx_org) * move_map_timer * 2 / move_map_timer_max;
                    map.mapy = script_mapy_org + (script_mapy - script_mapy_org) * move_map_timer * 2 / move_map_timer_max;
                }
                return 0;
            }
            script_mapx = script_mapy = script_mapx_org = script_mapy_org = move_map_timer = 0;
        }
        //玩家移动到目标地点
        if (attname.equals("moveplayer") || attname.equals("moveplayer1")) {

            // Heads the player toward "XXX,YYY" one axis at a time, and completes when
            // Script_move_player reports arrival.
            if (!script_load_ini) {
                int x = Integer.parseInt(attvalue.substring(0, 3));
                int y = Integer.parseInt(attvalue.substring(4, 7));
                AI_goal_attack_player(player1, x, y);
                script_load_ini = true;
            }
            int ret = Script_move_player(player1);
            if (ret != -1) {
                return 0;
            }

        }
        //攻击判断
        if (attname.equals("attack")) {
            // Starts the character's attack and holds the script for the length of script_timer's
            // wait.
            Player_and_NPC npc = tool_find_who(Integer.parseInt(attvalue));
            npc.change_p_and_npc_state(Player_state_attack);
            return script_timer();
        }
        //移动NPC到目标地点
        if (attname.equals("move_npc")) {
            // Value "III,XXX,YYY": a three-digit character id, then the target coordinates.
            Player_and_NPC npc = tool_find_who(Integer.parseInt(attvalue.substring(0, 3)));
            if (!script_load_ini) {
                int x = Integer.parseInt(attvalue.substring(4, 7));
                int y = Integer.parseInt(attvalue.substring(8, 11));
                AI_goal_attack_player(npc, x, y);//设置NPC移动目的地
                script_load_ini = true;
            }
            int ret = Script_move_player(npc);
            if (ret != -1) {
                return 0;
            }
        }
        script_load_ini = false;
        return -1;
    }

    /**
     * NPC ids index the NPC array directly, while monster ids return the first slot with that ID;
     * anything else gives null.
     */
    public Player_and_NPC tool_find_who(int npc_id) {//获取实例
        if (map.is_npc(npc_id)) {
            return (NPC[npc_id]);
        } else if (map.is_monster(npc_id)) {
            for (int slot = 0; slot < Monster.length; slot++) {
                if (Monster[slot] != null && Monster[slot].ID == npc_id) {
                    return Monster[slot];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Counts a wait of move_map_timer_max / 2 calls: the first call sets 10 and steps to 9, and
     * the tenth call reaches 0 and returns -1.
     */
    private int script_timer() {
        if (wait_timer == 0) {
            wait_timer = move_map_timer_max / 2;
        }
        if (wait_timer > 0) {
            wait_timer--;
            if (wait_timer <= 0) {
                wait_timer = 0;
                return -1;
            }
            return 0;
        }
        return -1;
    }

    //脚本中的NPC移动模式，到达目标返回-1
    private int Script_move_player(Player_and_NPC player) {
        map.set_player_col(player, true);
        switch (player.direction) {
            case Player_direction_up:
                if (player.y - 4 > player.goal_y) {
                    setplayer_y(player.y - 4, player);
                } else {
                    player.change_p_and_npc_state(Player_state_stand);
                    return -1;
                }
                break;
            case Player_direction_down:
                if (player.y + 4 < player.goal_y) {
                    setplayer_y(player.y + 4, player);
                } else {
                    player.change_p_and_npc_state(Player_state_stand);
                    return -1;
                }
                break;
            case Player_direction_left:
                if (player.x - 4 > player.goal_x) {
                    setplayer_x(player.x - 4, player);
                } else {
                    AI_dir_change_up_and_down(player);
                }
                break;
            case Player_direction_right:
                if (player.x + 4 < player.goal_x) {
                    setplayer_x(player.x + 4, player);
                } else {
                    AI_dir_change_up_and_down(player);
                }
                break;
        }
        AI_npc_move_change_dir(player);
        map.set_player_col(player, false);
        if (player == player1) {
            Script_mapxy_syn();
        }
        return 0;
    }

    /**
     * Centres the camera on the player only on an axis where the centred offset lies within 0 to
     * 176 horizontally or 0 to 96 vertically; otherwise the previous offset stays.
     */
    public void Script_mapxy_syn() {
        int mapx = player1.x - SCREEN_WIDTH / 2;
        if (mapx >= 0) {
            if (mapx <= 176) {
                map.mapx = mapx;
            }
        }
        mapx_check(map.mapx);

        int mapy = player1.y - SCREEN_HEIGHT / 2;
        if (mapy >= 0) {
            if (mapy <= 96) {
                map.mapy = mapy;
            }
        }
        mapy_check(map.mapy);
    }

    /**
     * Clamps a horizontal scroll to 0 to 176, the same range key_move_player keeps.
     */
    public int mapx_check(int x) {
        if (x < 0) {
            x = 0;
        }
        if (x > 176) {
            x = 176;
        }
        return x;
    }

    /**
     * Clamps a vertical scroll to the range map_y_offset to 96.
     */
    public int mapy_check(int y) {
        if (y < map_y_offset) {
            y = map_y_offset;
        }
        if (y > 96) {
            y = 96;
        }
        return y;
    }
}
