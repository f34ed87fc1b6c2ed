//接口类，只定义常量，不用方法。
public interface C2S_Const {
	/**
	 * Screen state numbers skip 12 and 18 to 23, which the GAME_MENU constants below use. All of
	 * these are compile-time constants, so classes that read them copy the values, and changing
	 * one needs those classes recompiled.
	 */
	public static final byte STATE_Moternet = 0;
	public static final byte STATE_logo = 1; // Logo界面
	public static final byte STATE_play = 2; // Play界面
	public static final byte STATE_title = 3; // Title界面
	public static final byte STATE_mianmenu = 4;// 游戏的主菜单
	public static final byte STATE_pause = 5;// 游戏暂停
	public static final byte STATE_help = 6; // Help界面
	public static final byte STATE_option = 7;// 游戏设置
	public static final byte STATE_about = 8;// about
	public static final byte STATE_highscore = 9;// 关于记分牌
	public static final byte STATE_askSound = 10;
	public static final byte STATE_congratulations = 11;// 胜利的界面
	public static final byte STATE_popup_message = 13;// windows界面
	public static final byte STATE_shop = 14;// 商店
	public static final byte STATE_sell = 15;// 售卖动作
	public static final byte STATE_popup_yes_or_no = 16;// 是否操作
	public static final byte STATE_repair = 17;// 修理功能
	public static final byte STATE_gameover = 24;// 游戏失败
	public static final byte STATE_Prologue = 25;// 过场动画
	public static final byte STATE_exit1 = 26;// 场景转换中间层
	public static final byte STATE_exit2 = 27;// 场景转换中间层
	public static final byte STATE_hide = 28;// 隐藏界面

	/**
	 * Ask states continue past the screen states at 52, 53 and 80.
	 */
	public static final byte GAMESTATE_ASK = 52; // 询问暂停/退出
	public static final byte GAMESTATE_ASK_MAINMENU = 53;
	public static final byte GAMESTATE_ASK_EXIT = 80;

	public static final byte GAME_MENU_STATE = 12;
	public static final byte GAME_MENU_PACK = 18;
	public static final byte GAME_MENU_MISSION = 19;
	public static final byte GAME_MENU_ADDENDUM = 20;
	/**
	 * GAME_MENU_MAP is declared int while its neighbours are byte; its value 21 fits either type.
	 */
	public static final int GAME_MENU_MAP= 21;
	public static final byte GAME_MENU_SAVE = 22;
	public static final byte GAME_MENU_LOAD = 23;

	/**
	 * Round phases are 1 to 5, 7 and 8, so 6 has no name.
	 */
	public static final byte Round_play = 1;
	public static final byte Round_init = 2;
	public static final byte Round_dialog_start = 3;
	public static final byte Round_load = 4;
	public static final byte Round_script = 5;
	public static final byte Round_end = 7;
	public static final byte Round_lose = 8;

	public static final byte mainmenu = 0;
	public static final byte pausemenu = 1;

	/**
	 * KEY_PAUSE equals KEY_SOFT1 (-6) and KEY_RESUME equals KEY_SOFT2 (-7), so a check on either
	 * name matches the same key code.
	 */
	public static final int KEY_SOFT1 = -6;
	public static final int KEY_SOFT2 = -7;
	public static final int KEY_PAUSE = -6;
	public static final int KEY_RESUME = -7;

	public static final byte stage1 = 1;
	public static final byte stage2 = 2;
	public static final byte stage3 = 3;

	/**
	 * Directions run 0 to 3 as up, down, left, right; the four stand actions below use the same
	 * numbers in the same order.
	 */
	public static final byte Player_direction_up = 0;
	public static final byte Player_direction_down = 1;
	public static final byte Player_direction_left = 2;
	public static final byte Player_direction_right = 3;

	public static final byte drawAction_stand_up = 0; // 人物动画数据序列
	public static final byte drawAction_stand_down = 1;
	public static final byte drawAction_stand_left = 2;
	public static final byte drawAction_stand_right = 3;
	/**
	 * Block starts are spaced four apart, at 4, 8, 12, 16, 20 and 24, the same count as the four
	 * direction values.
	 */
	public static final byte drawAction_walk_up = 4;
	public static final byte drawAction_attack01_up = 8;
	public static final byte drawAction_under_attack_up_npc = 12;
	public static final byte drawAction_dead_up_npc = 16;
	public static final byte drawAction_attack02_up = 20;
	/**
	 * drawAction_stand_spear_up and drawAction_attack01_spear_up share 28, which is also
	 * weapen_spear, so these names cannot be told apart by value.
	 */
	public static final byte drawAction_stand_spear_up = 28;
	public static final byte drawAction_walk_spear_up = 24;
	public static final byte drawAction_attack01_spear_up = 28;

	/**
	 * weapen_sword 0 equals drawAction_stand_up, and weapen_spear 28 equals
	 * drawAction_stand_spear_up.
	 */
	public static final byte weapen_sword = 0;
	public static final byte weapen_spear = 28;

	public static final int BULLET_TYPE_fire = 0; // 子弹

	/**
	 * Three bullet movement kinds numbered 0 to 2.
	 */
	public static final int move_type = 0; // 子弹的移动类型 <------>
	public static final int bomb_type = 1; // 爆炸类型 Θ
	public static final int laser_type = 2; // 激光 ｜

	/**
	 * Magic effect ids run 400 to 402, three in all, matching magic_effect_ani_max; 400 is also
	 * style_bullet_fire.
	 */
	public static final int magic_effect_ani_max = 3;
	public static final int magic_effect_fire_id = 400; // 魔法效果
	public static final int magic_effect_underattack = 401;
	public static final int magic_effect_line = 402;

	/**
	 * Common animation ids run 300 to 306, seven in all, matching common_ani_max. They are int
	 * because a byte stops at 127.
	 */
	public static final int common_ani_max = 7;
	public static final int pocket_id = 300; // 探险背包
	public static final int level_up_id = 301;
	public static final int gantan_id = 302;
	public static final int box_id = 303;
	public static final int shadow = 304;
	public static final int kuang = 305;
	public static final int num = 306;

	/**
	 * 500 is declared int for the same reason.
	 */
	public static final int stage_obj_action_id = 500; // 动画数据序列步长! 主要针对UI界面

	/**
	 * Player states are 1, 2, 3, 4, 7, 8 and 10; the first three are byte and the rest int.
	 */
	public static final byte Player_state_stand = 1; // 人物对象的状态# 站立!
	public static final byte Player_state_walk = 2;
	public static final byte Player_state_run = 3;
	public static final int Player_state_attack = 4;
	public static final int Player_state_under_attack = 7;
	public static final int Player_state_dead = 8;
	public static final int Player_state_disappear = 10;

	/**
	 * player_stat_page_max is 4, while the page ids below run 0 to 4, which is five values.
	 */
	public static final int player_stat_page_max = 4;
	public static final byte player_stat_page_info = 0;
	public static final byte player_stat_page_equip = 1;
	public static final byte player_stat_page_mission = 2;
	public static final byte player_stat_page_item = 3;
	public static final byte player_stat_page_skill = 4;

	public static final byte shop_buy = 0;
	public static final byte shop_sell = 1;
	public static final byte shop_repair = 2;

	// 后面设计的，请注意格式
	public static final short SCREEN_WIDTH = 240;
	/**
	 * Both sizes are short because 240 and 320 do not fit in a byte.
	 */
	public static final short SCREEN_HEIGHT = 320;

	/**
	 * 416 is 13 tiles of TILE_WIDTH 32 in each direction.
	 */
	public static final int map_size_w = 416; // 地图的格式
	public static final int map_size_h = 416;

	public static final byte TILE_WIDTH = 32;
	public static final byte TILE_HEIGHT = 32;

	/**
	 * One 32-pixel tile splits into 4 by 4 collision blocks of 8.
	 */
	public static final byte collision_WIDTH = 8; // 砖块互动碰撞块
	public static final byte collision_HEIGHT = 8;

	public static final byte MAX_obj_HEIGHT = 120; // 控制同屏的物体

	// 地图和场景的数据格式，和其他格式不一样。
	public static final byte object_format_imgid = 0;
	/**
	 * Indices 0 to 8 into one map or scene object record; slot 3 carries the name none.
	 */
	public static final byte object_format_x = 1;
	public static final byte object_format_y = 2;
	public static final byte object_format_none = 3;
	public static final byte object_format_style = 4;
	public static final byte object_format_array_index = 5;
	public static final byte object_format_actionid = 6;
	public static final byte object_format_indexid = 7;
	public static final byte object_format_delay = 8;

	// 场景对象的阻挡物
	public static final byte index_no_use = -1;

	/**
	 * Indices 0 to 4 into a transport record as id, x, y, w, h; transpot_w_h is a separate value
	 * of 30, not an index.
	 */
	public static final byte transpot_id = 0;
	public static final byte transpot_x = 1;
	public static final byte transpot_y = 2;
	public static final byte transpot_w = 3;
	public static final byte transpot_h = 4;
	public static final byte transpot_w_h = 30;

	public static final byte Player_width = 26; // 人物尺寸
	public static final byte Player_height = 70;

	public static final byte Monster_width = 30;
	public static final byte Monster_height = 70;

	/**
	 * The 6 by 9 collision area is much smaller than the 26 by 70 player size above.
	 */
	public static final byte Player_block_width = 6; // 人物的碰撞判断区域
	public static final byte Player_block_height = 9;

	public static final byte transport_width = 20;
	public static final byte sign_width = 25;
	public static final byte script_width = 40;

	public static final boolean can_move = true;
	public static final boolean can_not_move = false;

	/**
	 * monster_attack_area takes TILE_WIDTH, so it is 32 and follows any change to the tile size.
	 */
	public static final int NPC_walk_area = 100;
	public static final int monster_alert_area = 50;
	public static final int monster_attack_area = TILE_WIDTH;
	public static final byte player_offset_speed_walk = 8;
	public static final byte maigc_offset_speed_c = 30;
	public static final byte NPC_offset_speed_c = 4; // 怪物的攻击速度

	public static final short move_background_how_long_start = 120;

	// 没有背包空间可以添加
	public static final int data_full = 11;
	// 数据可以被设置
	public static final int add_succes = 12;
	// 任务已经完成
	public static final int MISSION_HAD_BEEN_COMPLETE = 13;
	// 接受新任务
	public static final int MISSION_COMPLETE = 14;
	// 设置任务无效
	public static final int GET_MISSION_NOTHING = 15;
	// 任务已经进行
	public static final int MISSION_HAD_BEEN_TAKE = 16;

	/**
	 * Mission progress values 1 to 3 in the order receive, reach, finish. data_full to
	 * MISSION_HAD_BEEN_TAKE above use 11 to 16, one value each.
	 */
	public static final byte mission_receive = 1;// 接受到任务状态
	public static final byte mission_reach = 2;// 到达任务的指定地点
	public static final byte mission_finish = 3;// receive，reach后返回

	public static final byte damage_show_max = 5; // 显示面率降低

	// NPC作用设置数目
	public static final byte npc_max = 12;

	// 玩家
	public static final byte style_player = 0;
	// 普通NPC
	public static final byte style_npc1 = 1;
	/**
	 * NPC styles are 1 and 9 to 17; 2 to 8 have no names here.
	 */
	public static final byte style_npc9 = 9;
	public static final byte style_npc10 = 10;
	public static final byte style_npc11 = 11;
	public static final byte style_npc12 = 12;
	public static final byte style_npc13 = 13;
	public static final byte style_npc14 = 14;
	public static final byte style_npc15 = 15;
	public static final byte style_npc16 = 16;
	public static final byte style_npc17 = 17;

	/**
	 * Ground at 90 sits between the item styles 50 to 55 and the transport styles 91 to 95.
	 */
	public static final byte style_ground = 90;
	// 怪物
	public static final byte monster_max = 10;
	/**
	 * Monster styles run 101 to 105, their elite forms five higher at 106 to 110, and bosses at
	 * 111 to 113, all within the byte limit of 127.
	 */
	public static final byte style_monster1 = 101;
	public static final byte style_monster2 = 102;
	public static final byte style_monster3 = 103;
	public static final byte style_monster4 = 104;
	public static final byte style_monster5 = 105;
	public static final byte style_monster1_elite = 106;
	public static final byte style_monster2_elite = 107;
	public static final byte style_monster3_elite = 108;
	public static final byte style_monster4_elite = 109;
	public static final byte style_monster5_elite = 110;
	public static final byte style_boss1 = 111;
	public static final byte style_boss2 = 112;
	public static final byte style_boss3 = 113;

	public static final byte pic_start_NO = 60;
	// 物品的种类
	public static final byte style_noting = 50;
	public static final byte style_box = 51;
	public static final byte style_sign_pai = 52;
	/**
	 * Transport directions 91 to 94 run up, down, left, right, the same order as directions 0 to
	 * 3, so each is 91 plus that direction.
	 */
	public static final byte style_transport_up = 91;
	public static final byte style_transport_down = 92;
	public static final byte style_transport_left = 93;
	public static final byte style_transport_right = 94;
	public static final byte style_transport = 95;
	// 路牌类型（）
	public static final byte style_road_sign_up = 52;
	/**
	 * Road sign styles 52 to 55 keep the same up, down, left, right order, and 52 is also
	 * style_sign_pai.
	 */
	public static final byte style_road_sign_down = 53;
	public static final byte style_road_sign_left = 54;
	public static final byte style_road_sign_right = 55;
	// 射击类型
	public static final int style_bullet_fire = 400;

	// weapon type
	public static final byte attack = 0;
	/**
	 * Equipment kinds: attack 0, armour slots 1 to 5, pet 6.
	 */
	public static final byte def_helmet = 1;
	public static final byte def_armour = 2;
	public static final byte def_hand = 3;
	public static final byte def_leg = 4;
	public static final byte def_shoes = 5;
	public static final byte pet = 6;

	/**
	 * Item effect kinds numbered 0 to 3.
	 */
	public static final byte attack_weapon = 0;
	public static final byte defence = 1;
	public static final byte health = 2;
	public static final byte pet_add_hp_max = 3;

	public static final byte Mission_max = 20;

	/**
	 * Data_row_max and Mission_max are both 20.
	 */
	public static final int Data_row_max = 20;
	// 人物对象数据格式
	public static final byte mission_state = 0;
	/**
	 * Indices 0 to 4 into one mission record row, starting with mission_state at 0.
	 */
	public static final byte mission_finish_npc = 1;
	public static final byte mission_num = 2;
	public static final byte mission_receive_npc = 3;
	public static final byte mission_id = 4;

	/**
	 * Evaluates to -34.
	 */
	public static final int map_y_offset = -2 * 17;

	/**
	 * Sound ids numbered 0 to 2.
	 */
	public static final byte sound_begin = 0;
	public static final byte sound_dialog = 1;
	public static final byte sound_loading = 2;

	/**
	 * The standard MIME type for WAV audio.
	 */
	public static final String MIME_TYPE = "audio/x-wav";

	// 为了要不要使用多张图片来实现看出效果
	public static final boolean ani_multi_pic = false;
	/**
	 * These flags are constants, so branches testing them can't change at run time.
	 */
	public static final boolean cheat = true;

}
