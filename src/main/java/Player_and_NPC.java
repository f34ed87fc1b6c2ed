/*
 * Models one game character: the player (ID 0), monsters (IDs 101 to 113) or a scripted NPC. It
 * keeps the character's stats, frame animation and dialog or mission scripts. The constructor
 * picks the setup by ID. Each frame, draw_ani draws the current frame through action and advances
 * it with run_actionIndex, which calls AI_action_end_run when a sequence ends, to return to
 * standing or chain the next combo skill. change_p_and_npc_state turns state, direction and weapon
 * into an animation index. Scripts are loaded by create_data into rows of name/value pairs, and
 * get_value_from_Attribute looks up values in those rows.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The state, direction and drawAction_* constants used here unqualified come from the implemented
 * C2S_Const interface.
 */
public class Player_and_NPC implements C2S_Const
{  //	游戏所有人物定义类,包括主角,NPC,怪
	
	int state; 											//1,站立 2,走动 4,攻击 8,死亡
	int direction; 									   //方向
	int Actionindex; 								   //动作帧在该角色中对应的位置
	int x; 												   // x坐标
	int y; 												   //y坐标
	int goal_x;
	int goal_y;
	int init_x; 									   //初始位置x
	int init_y; 									   //初始位置y
	int imgid; 										   //动画文件图片id
	/**
	 * tempIndex and delay work as a pair: delay counts frames down, and run_actionIndex moves
	 * tempIndex on only once delay is below 1.
	 */
	int tempIndex = 0; 							   //当前动作中的帧序号
	int delay = 1; 									   //延时
	int disappear_time; 							   //消失时间
	Action action;               		       //角色动作绘制类
	/**
	 * Static, so every character draws from one sequence; Rand and get_Random_for_Monster_Level
	 * both use it.
	 */
	static Random random = new Random();       //共用的随机数生成器
	int timer; 										   //计时
	int ID; 											   //人物id 0是自己, 101起是怪
	boolean if_cloth = false;
	int level, exp, nextlevel_exp;         //等级 经验 下一级需要的经值
	int hp, maxhp;                             //生命值
	int mp, maxmp;                             //内力值
	int rate;                                 //攻击率
	int lucky;
	int attack_max, attack_min;            //攻击力
	int attack_enduce = 0;                    //攻击耐久度
	int defence;                              //防御力
	int strength;                             //体力
	int defence_enduce = 0;                   //防御耐久度
	int gold;                                 //金钱
	/**
	 * pose is the last skill of a combo; AI_action_end_run raises skill by one per finished attack
	 * until it reaches pose, then zeroes both.
	 */
	int pose, skill;                       
	/**
	 * Added as an offset to the stand, walk and player attack indexes in change_p_and_npc_state,
	 * except where if_cloth skips it.
	 */
	int weapon;                               // 武器ID
	int levelup_point;                        //升级点数
	int reset_point = 3;                      //洗点机会
	int effect_strenth;
	int effect_hp;
	int effect_mp;
	int effect_xi_hp;
	int effect_no_damage;
	int effect_damage_back;
	int effect_attack_rate;
	int effect_gold;
	int effect_exp;
	int effect_lucky;
	int effect_box_rate;
	int point_strenth;
	int point_hp;
	int point_mp;
	item it;
	/**
	 * Each row is a flat list of name/value pairs, 20 strings long, filled by create_data.
	 */
	public String[][] DIALOG;
	public String[][] MISSION;
	public String[][] SCRIPT;
	public String DialogIndex = "";
	int[] damage_show;                        //伤害显示
	/**
	 * Indexed by NPC ID and created only for ID 0; other characters read the player1 copy through
	 * find_next_DialogIndex.
	 */
	String[] npc_dialog_next;                //对不同人的对话(任务)ID
	boolean open_shop_yuan = true;
	boolean open_shop_juan = true;
	
	/////////////////////////////////////////////////////////////////////////////////////////
	
	public Player_and_NPC(int id, int x, int y, int level)
	{     
		Actionindex = drawAction_stand_down;
		ID = id;  
		state = Player_state_stand; 
		direction = Player_direction_down; 
		this.x = x;
		this.y = y;
		lucky=10;
		goal_y=0;
		goal_x=0;
		damage_show = new int[5];
		if( ID == 0 )    //人物
		{	
			npc_dialog_next = new String[12];
			action = new Action(ID);
		}	
		else if( ID >= 101 ) //怪
		{
			// Monsters get no Action here, so action must be assigned elsewhere before draw_ani or
			// change_p_and_npc_state runs.
			get_monster_data( level );
		}
	}

	public void get_player_data()
	{
		Actionindex = drawAction_stand_down;
		state = Player_state_stand; 
		direction = Player_direction_down; 
		// Needs npc_dialog_next, which only the ID 0 constructor creates.
		for (int i = 0; i < 12; i++)
		{
			npc_dialog_next[i] = "";
		}
		y = 0; 
		x = 0; 
		weapon = 0;
		lucky=10;
		level = 1;
		strength = 22;   //body
		exp = 0; 
		nextlevel_exp = 50;
		hp = 180; 
		maxhp = 180;
		mp = 150; 
		maxmp = 150;
		attack_min = 0; 
		attack_max = 0;
		rate = 80;
		levelup_point = 0;
		defence = 5;
		gold = 500;
	}

	/**
	 * IDs 106-110 reuse the tables of 101-105 at double level, and IDs 111-113 reuse 101-103 at
	 * triple level. Example: ID 107 at level 3 uses table 102 at level 6, so hp =
	 * (70+5*23)*1100/1000 = 203, and level becomes 6. Other IDs leave the stats at zero.
	 */
	private void get_monster_data(int Level)
	{//取得怪物的数据
		level = Level;
		if( ID >= 106 && ID <= 110 )
		{
			// The scaled level is passed before the field itself is scaled, so the order of these
			// lines matters.
			hp = get_Monster_Life_for_Level( ID - 5, level * 2 );
			maxhp = hp;
			attack_max = get_Monster_MaxAtt_for_Level( ID - 5, level * 2 );
			attack_min = get_Monster_MinAtt_for_Level( ID - 5, level * 2 );
			defence = get_Monster_Defence_for_Level( ID - 5, level * 2 );
			level = level * 2;
		}
		else if( ID >= 101 && ID <= 105 )
		{
			hp = get_Monster_Life_for_Level( ID, level );
			maxhp = hp;
			attack_max = get_Monster_MaxAtt_for_Level( ID, level );
			attack_min = get_Monster_MinAtt_for_Level( ID, level );
			defence = get_Monster_Defence_for_Level( ID, level );
		}
		else if( ID >= 111 && ID <= 113 )
		{
			hp = get_Monster_Life_for_Level( ID - 10, level *3 );
			maxhp = hp;
			attack_max = get_Monster_MaxAtt_for_Level( ID - 10, level * 3 );
			attack_min = get_Monster_MinAtt_for_Level( ID - 10, level * 3 );
			defence = get_Monster_Defence_for_Level( ID - 10, level * 3 );
			level = level * 3;
		}

		System.out.println("monster:" + ID + "hp:" + hp + "attack_max:" + attack_max + "attack_min:" + attack_min + "defence:" + defence); 
	}
    public void AI_npc_goal_x_y_dir(int heigh, int width)
	{
		goal_x = Rand( x - heigh / 2, x + heigh / 2 );
		goal_y = Rand( y - width / 2, y + width / 2 );
		// The target finally kept lies within heigh/2 and width/2 of the spawn point
		// init_x/init_y.
		goal_x = Rand( init_x - heigh / 2, init_x + heigh / 2 );
		goal_y = Rand( init_y - width / 2, init_y + width / 2 );
		// An equal x falls to the else branch and faces left.
		if( goal_x > x )
			direction = Player_direction_right;
		else
			direction = Player_direction_left;
	}
 
	public void draw_ani(Graphics g, int x, int y)
	{
		// During player attacks, skill 4 calls attack_forward_player with 8 on frames 4-6, and
		// skill 5 calls it with -2 on frames 0-2.
		if( ID == 0 && state == Player_state_attack )
		{
			if( skill == 4 && tempIndex > 3 && tempIndex < 7 )
				getCanvas().logic.attack_forward_player(this, 8);
			if( skill == 5 && tempIndex < 3 )
				getCanvas().logic.attack_forward_player(this,  -2);
		}	
		action.drawAction(g, Actionindex, tempIndex, x, y);
		// The advance runs before the decrement, so a delay just loaded by run_actionIndex already
		// loses one in this same call.
		tempIndex = run_actionIndex(Actionindex, tempIndex);
		if (delay > 0)
		{
			delay = delay - 1;
		}
	}

	/**
	 * The parameters shadow the fields, and the caller stores the returned index. Example with 4
	 * frames: at index 3 with delay 0, it wraps to 0 and runs AI_action_end_run. No new delay is
	 * loaded on a wrap unless a state change sets one.
	 */
	public int run_actionIndex(int Actionindex, int tempIndex)
	{
		int total = action.get_TotalSequence(Actionindex);
		if (delay < 1)
		{
			if (tempIndex + 1 < total)
			{
				tempIndex = tempIndex + 1;
				delay = action.get_action_delay(Actionindex, tempIndex, 0);
			}
			else
			{
				tempIndex = 0;
				AI_action_end_run();
			}
		}
		return tempIndex;
	}

	public int[] AI_act_box_and_att_box()
	{
		return action.return_ct_at(Actionindex, tempIndex);
	}

	private void AI_action_end_run()       //当前状态前动动画播放完毕,清理
	{
		// Attack and hit sequences play once and fall back to standing, while stand and walk
		// simply loop.
		if( state == Player_state_attack || state == Player_state_under_attack )  //  回站立状态
			change_p_and_npc_state(Player_state_stand);
		else if( state == Player_state_dead && ID != 0 )       //怪死亡后切换为掉落物动画
		{

			change_action_pocket();
		}
		// Example with pose 3 and skill 1: the first attack ends, skill becomes 2 and the attack
		// replays, then skill 3 plays, and at the next end both reset to 0.
		if( skill < pose)
		{
			skill++;
			// Going through stand first makes the attack call differ from the current state, so
			// its early return does not skip it.
			change_p_and_npc_state(Player_state_stand); 
			change_p_and_npc_state(Player_state_attack);
		}
		else
		{
			skill = 0;
			pose = 0;
		}		
	}

	/**
	 * Swaps in a shared drop animation chosen by the dropped item's id, so it needs it to be set.
	 * A zero delay lets the next draw advance at once.
	 */
	private void change_action_pocket()
	{
		if( it.id > 3000 )
			action = getCanvas().logic.common_ani[0];
		else                   //储备修改npc身上扔出东西的种类变化
			action = getCanvas().logic.common_ani[3];
		Actionindex = 0;
		tempIndex = 0;
		delay = 0;
	}

	public void change_p_and_npc_state_ys(int state)
	{
		
	}

	public void change_p_and_npc_state(int state)
	{
		// Repeating the same state keeps the running animation instead of restarting it.
		if (this.state == state)
			return;
		switch (state)
		{
			case Player_state_stand:        ///站着
			if( if_cloth == true )
					Actionindex = drawAction_stand_up + direction;
				else
					Actionindex = drawAction_stand_up + direction + weapon;
				break;
			case Player_state_walk:        ///走
				if( if_cloth == true )
					Actionindex = drawAction_walk_up + direction;
				else 
					Actionindex = drawAction_walk_up + direction + weapon;
				break;
			case Player_state_attack:        ///攻击
				if( ID == 0 )
					if( skill == 1 )
						Actionindex = drawAction_attack01_up + direction + weapon;
					else
						Actionindex = drawAction_attack02_up + direction + weapon + (skill - 2) * 4;
				else
					Actionindex = drawAction_attack01_up + direction;
				break;
			case Player_state_under_attack:
				Actionindex = drawAction_under_attack_up_npc + direction;
				break;
			case Player_state_dead:        ///死亡
				Actionindex = drawAction_dead_up_npc + direction;
				break;
			case Player_state_disappear:      ///清除动画
				// Disappear keeps the current Actionindex and only restarts its timer.
				disappear_time = 0;
				break;
		}
		this.state = state;
		tempIndex = 0;
		// Every real change restarts at frame 0 with that frame's own delay.
		delay = action.get_action_delay(Actionindex, tempIndex, 0);
	}

	private Main getCanvas()
	{
		return Midlet.instance.c;
	}

	public int Rand(int min, int max)
	{
	
		// Both ends are included; for example, Rand(0, 4) takes |n| % 5, giving 0 to 4.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	public void create_data(int ID)                         //从文本文件dat中读取配置脚本
	{
		try
		{
			// The resource holds three UTF counts, for dialog, mission and script rows, followed
			// by that many rows of exactly 20 UTF strings each, in that order.
			InputStream input = getClass().getResourceAsStream("/npc/npc" + ID+ ".dat");
			DataInputStream in = new DataInputStream(input);
			int d_length = Integer.parseInt(in.readUTF());   //对话总数组
			int m_length = Integer.parseInt(in.readUTF());   //任务总数组
			int s_length = Integer.parseInt(in.readUTF());   //脚本总数组
			DIALOG = new String[d_length][20];	
			MISSION = new String[m_length][20];
			SCRIPT = new String[s_length][20];
			System.out.println("----------create_data: " + ID + "-----------------");
			tool_read_dat_to(in, DIALOG);
			tool_read_dat_to(in, MISSION);
			tool_read_dat_to(in, SCRIPT);
			in.close();
		}
		catch (Exception e)
		{
			System.out.println("创建id人物错误 = " + e);
		}
	}
	public static void tool_read_dat_to(DataInputStream in, String[][] str)
	throws IOException
	{
		// Fills row by row; readUTF throws at end of stream, which ends the load early.
		for (int i = 0; i < str.length; i++)
		{
			for (int j = 0; j < str[i].length; j++)
			{
				str[i][j] = in.readUTF();
			}
		}
		System.out.println("-------load ok--------------");
	}

	public void get_dialog()
	{
		Vector v = new Vector(0, 1);
		
	//首先寻找是否有next对话框
		for (int j = 0; j < DIALOG.length; j++)
		{
			String name = get_value_from_Attribute(DIALOG[j], "name");

			// A pending dialog left by a mission for this NPC wins over everything and runs at
			// once.
			if (!find_next_DialogIndex( ID ).equals("") && find_next_DialogIndex( ID ).equals( name ) ) //找到有next对话框
			{
				getCanvas().logic.run_Attribute_dialog(DIALOG[j], this);
				return;
			}
			// Rows for which run_Attribute_rule returns false become candidates.
			if (!getCanvas().logic.run_Attribute_rule( DIALOG[j], this) )
			{
				v.addElement(DIALOG[j]);
			}
		}


		// With no candidates nothing is shown; otherwise one is picked uniformly at random.
		if (!v.isEmpty() ) //如果>0;即可以执行
		{
			int jj = Rand(0, v.size() - 1);
			getCanvas().logic.run_Attribute_dialog((String[])v.elementAt(jj), this);
		}
	}

	public String find_next_DialogIndex(int ID)
	{
		String index;
		// The ID must be below 12, the size of the player's array.
		index = getCanvas().logic.player1.npc_dialog_next[ ID ];
		return index;	
	}

	public String get_mission(String name, int npc_id)
	{
		String Result = "";
		for (int k = 0; k < MISSION.length; k++)    //查找mission[]中的元素,寻找到想要的mission脚本
		{
			// Every row with a matching name runs, not only the first.
			if( name.equals( get_value_from_Attribute(MISSION[k], "name")) )     //找到命令需要的脚本,并执行Mission_Take,如果返回为12,显示接受新任务
			{
				String who_finish;
				int finish_id = 0;
				boolean next;
				//检查next对话框的设定
				who_finish = get_value_from_Attribute(MISSION[k], "who_finish");
				// With no who_finish, the same NPC completes the mission and no follow-up dialog
				// is set.
				if( who_finish.equals("") )
				{	
					finish_id = npc_id;
					next = false;
				}
				else
				{
					finish_id = Integer.parseInt(who_finish);
					next = true;
					who_finish = get_value_from_Attribute(MISSION[k], "nextDialog");
					if( !who_finish.equals("") )
					{
						// The first two characters must parse as an integer or
						// NumberFormatException propagates; the parsed value is not kept.
						Integer.parseInt( who_finish.substring(0,2) );
						who_finish = who_finish.substring(3);
						// The text from index 3 onward becomes the pending dialog that get_dialog
						// of NPC finish_id will run first.
						getCanvas().logic.player1.npc_dialog_next[ finish_id ] = who_finish;
					}
				}
				getCanvas().logic.player1.npc_dialog_next[ npc_id ] = "";
				if( getCanvas().logic.Mission_Take( MISSION[k], finish_id, next, k, ID ) == add_succes )
					getCanvas().logic.Dialog_give_popup_stay("接受新任务");
			}
		}
		// Result is never changed, so the return is always empty.
		return Result;
	}


	/**
	 * Even positions are keys and odd positions are their values; the first match wins, and a
	 * missing key or null first key gives "". Example: {"name","a","who_finish","3"} with
	 * "who_finish" returns "3".
	 */
	public static String get_value_from_Attribute(String[] attribute, String name)   //从脚本中取得各种属性的具体值
	{
		String str = "";
		if(attribute[0] != null)
		{
			for (int j = 0; j < attribute.length; j = j + 2)
			{
				String name1 = attribute[j];
				String name2 = attribute[j + 1];
				if (name1.compareTo(name) == 0)
				{
					return name2;
				}
			}
		}
		else
		{
			return str;
		}
		return str;
	}

	/**
	 * Changes the value of every matching key in place and returns the same array.
	 */
	public static String[] set_value_from_Attribute(String[] attribute, String name, String value)
	{
		for (int j = 0; j < attribute.length; j = j + 2)
		{
			if (attribute[j].equals(name))
			
				attribute[j + 1] = value;
				
		}
		return attribute;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private int get_Monster_Life_for_Level(int monster, int level)
	{
		int result = 0;
		switch( monster )
		{
			case 101:
				 // Example: level 5 gives (60+4*17)*1100/1000 = 140. Integer math truncates, and
				 // unknown monsters get 0.
				 result = (60 + (level - 1) * 17) * 1100 / 1000;
				break;
			case 102:
				result = (70 + (level - 1) * 23) * 1100 / 1000;
				break;
			case 103:
				result = (90 + (level - 1) * 23) * 1100 / 1000;
				break;
			case 104:
				result = (90 + (level - 1) * 26) * 1100 / 1000;
				break;
			case 105:
				result = (80 + (level - 1) * 23) * 1100 / 1000;
				break;
		}
		return result;
	}

	private int get_Random_for_Monster_Level(int monster, int level)
	{
		int result = 0;
		// The bonus grows with level. Example: at level 25, divNum is 3, so monster 101 gets 1 to
		// 3.
		int divNum = (int )(level / 10 ) + 1;
		switch( monster )
		{
			case 101:
				result = Math.abs( random.nextInt() % divNum) + 1;
				break;
			case 102:
				result = Math.abs( random.nextInt() % divNum) + 2;
				break;
			case 103:
				result = Math.abs( random.nextInt() % divNum) + 2;
				break;
			case 104:
				result = Math.abs( random.nextInt() % divNum ) + 2;
				break;
			case 105:
				result = Math.abs( random.nextInt() % divNum) + 4;
				break;
			
		}
		return result;
	}

	private int get_Monster_MinAtt_for_Level(int monster, int level)
	{
		int result = 0;
		// Min and max attack each draw their own random bonus.
		int random_number = get_Random_for_Monster_Level( monster, level );
		switch( monster )
		{
			case 101:
				// Example: level 5 with bonus 1 gives (8+1)*1100/1000 = 9.
				result = (( level - 1) * 2 + random_number) * 1100 / 1000;
				break;
			case 102:
				result = (( level - 1) * 3 + random_number) * 1200 / 1000;
				break;
			case 103:
				result = (( level - 1) * 3 + random_number) * 1200 / 1000;
				break;
			case 104:
				result = (( level - 1) * 3 + random_number) * 1100 / 1000;
				break;
			case 105:
				result = (( level - 1) * 4 + random_number) * 1400 / 1000;
				break;
		
		}
		return result;
	}

	private int get_Monster_MaxAtt_for_Level(int monster, int level)
	{
		int result = 0;
		int random_number = get_Random_for_Monster_Level( monster, level );
		switch( monster )
		{
			case 101:
				result = (( level - 1) * 3 + random_number) * 1100 / 1000;
				break;
			case 102:
				result = (( level - 1) * 4 + random_number) * 1200 / 1000;
				break;
			case 103:
				result = (( level - 1) * 4 + random_number) * 1100 / 1000;
				break;
			case 104:
				result = (( level - 1) * 4 + random_number) * 1200 / 1000;
				break;
			case 105:
				result = (( level - 1) * 5 + random_number) * 1400 / 1000;
				break;
		
		}
		return result;
	}

	private int get_Monster_Defence_for_Level(int monster, int level)
	{
		int result = 0;
		switch( monster )
		{
			case 101:
				// Example: level 1 gives 7*1100/1000 = 7.
				result = (7 + ( level - 1) * 7) * 1100 / 1000;
				break;
			case 102:
				result = (9 + ( level - 1) * 7) * 1200 / 1000;
				break;
			case 103:
				result = (9 + ( level - 1) * 7) * 1400 / 1000;
				break;
			case 104:
				result = (9 + ( level - 1) * 7) * 1100 / 1000;
				break;
			case 105:
				result = (8 + ( level - 1) * 7) * 1100 / 1000;
				break;
		
		}
		return result;
	}

	/**
	 * Takes the real monster ID and the level from the caller. Example: ID 107 at level 3 gives
	 * 5+6 = 11, and unknown IDs give 0.
	 */
	public int get_Monster_exp_for_Level(int monster, int level)
	{
		int result = 0;
		
		switch( monster )
		{
			case 101:
				result = 3 + level;
				break;
			case 102:
				result = 5 + level;
				break;
			case 103:
				result = 4 + level;
				break;
			case 104:
				result = 4 + level;
				break;
			case 105:
				result = 5 + level;
				break;
			case 106:
				result = 3 + level * 2;
				break;
			case 107:
				result = 5 + level * 2;
				break;
			case 108:
				result = 4 + level * 2;
				break;
			case 109:
				result = 4 + level * 2;
				break;
			case 110:
				result = 5 + level * 2;
				break;
			case 111:
				result = 3 + level * 3;
				break;
			case 112:
				result = 5 + level * 3;
				break;
			case 113:
				result = 4 + level * 3;
				break;
		
		
		}
		return result;
	}

/**
 * Returns the row of the first dialog with that name, or -1 if none has it.
 */
public int return_npc_dialog_id(String index)
	{
		for (int j = 0; j < DIALOG.length; j++)
		{
			String name = get_value_from_Attribute(DIALOG[j], "name");
			if( name.equals(index) )
				return j;
		}
		return -1;
	}	
}
