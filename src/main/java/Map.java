/*
 * Loads one level's tiled background, a 52×52 walkability grid and an object table from resources,
 * and keeps them for drawing and movement checks. newMAP runs the loaders in a fixed order:
 * tileset image, tile layer, collision grid, then the object table, which in turn builds the list
 * of distinct object ids and loads their images or Actions. During play,
 * obj_table_updata_and_slect_small copies live positions from the player, NPC and monster objects
 * into objTable and re-sorts it by y, so Draw and the canvas logic walk it in that order.
 * Check_Block, calculat_collisionMap and set_player_col share the same 8-pixel cell grid around a
 * point.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Implementing C2S_Const brings in the unqualified constants used below, such as SCREEN_WIDTH,
 * TILE_WIDTH and the style_* object kinds.
 */
public class Map implements C2S_Const
{
	
	
	public Map() 
	{	
	}
	private Image tilesmapImage_;
	
	/**
	 * true means the cell is passable; indexed [x][y] in 8-pixel cells, 52×52 after LoadCollMap.
	 */
	private boolean [][] collisionMap;
	
	private TiledLayer mapMidp2;// For midp2.
	
	/**
	 * Camera offset in map pixels; Draw moves the tile layer to (-mapx, -mapy).
	 */
	public int mapx=0, mapy=0;
	
	public int tilesWidth ;	//used in draw debug col map
	public int tilesHeight;
	
	private int col_tilesWidth;
	private int col_tilesHeight;
	
	public int obj_width;
	public int obj_height;
	/**
	 * Per-object rows: column 0 image or action id, 1 x, 2 y, 4 style, 5 anchor or index into the
	 * NPC and monster arrays, 6 direction offset for ids of 500 and above.
	 */
	public int [][]objTable;				//for npc, monster(include boss), player, transport and bullet, road sigh. debug
	public int []objImg_table_small;		//for load obj action and img
	public int objImg_num;					//number of objImg
	public Image[] objImage;				//for obj102.... debug
	public Action[] objAction;				//for npc, monster, player, transport and bullet debug
	public int [][]transport;				//debug
	public int [][]road_sigh;				//debug
	
	Action tile_action_map;		//地图转换动画

	public void newMAP(int map){
        try {
        	// Tile data always comes from the map 1 file and tileset, whatever map is requested.
        	DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/map_data/1_t_changed.map"));
        	LoadTilesmapImage(1);
            LoadTilesmap(dis);
            dis.close();
            dis = null;
            
            // Only these maps have a collision file; any other map gets a grid that is passable
            // everywhere.
            if (
            		map == 1 || 
            		map == 3 || 
            		map == 5
            		) 
            {
            	dis = new DataInputStream(this.getClass().getResourceAsStream("/map_data/" + map + "_col_changed.map"));
            	LoadCollMap(dis);
            	dis.close();
            	dis = null;
			}else {
				LoadCollMap(null);
			}
            getCanvas().logic.run_load_repaint();

            dis = new DataInputStream(this.getClass().getResourceAsStream("/map_data/" + map +"_obj_changed.dat"));
			LoadObjectmap(dis,map);
        	dis.close();
            dis = null;
            getCanvas().logic.run_load_repaint();
		}catch (Exception e) {
			System.out.println("Error while loading map = " + e.toString());
		}
	}
	
	/**
	 * Maps a stage number to {group, frame}: 2 and 4..8 fall in group 2 (s=5 gives {2,2}, s=2
	 * gives {2,0}), 1 and 3 are their own group with frame 0, and 16..22 map to group 16 (s=18
	 * gives {16,2}); any other value gives {0,0}.
	 */
	private int[] tile_action_map_stage(int s)
	{
		int[] re=new int[2];
		
		if(s >=2 && s <=8 && s !=3)
		{
			re[0] = 2;
			if(s == 2)
				re[1] = 0;
			else
				re[1] = s-3;
		}
		
		if(s == 1 || s == 3)
		{
			re[0] = s;
			re[1] = 0;
		}
		
		if(s >= 16 && s <=22)
		{
			re[0] = 16;
			re[1] = s - 16;
		}
		return re;
	}
	
	public void Draw(Graphics g) throws Exception
	{
		// Clears with whatever colour the Graphics already holds before the tile layer covers it.
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		if(mapMidp2!=null)
		{
			mapMidp2.setPosition(-mapx,-mapy);
			mapMidp2.paint(g);
		}else{
			g.setColor(46, 101, 37);//debug 颜色测试
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
		
		// Only ground-style objects are drawn here, in current table order, which select_small
		// keeps sorted by y.
		for(int i = 0; i < obj_height; i++)
			if(objTable[i][4] == style_ground)
				getCanvas().logic.draw_img_or_ani(i, g);
	}
	
	public void draw_col_debug(Graphics g)
	{
		for(int yy =0;yy<col_tilesWidth;yy++)
		{
			for (int xx =0;xx<col_tilesHeight;xx++)
			{
				if (collisionMap[yy][xx])
				{
				}
				else
				{
				}
			}				
		}
		g.setColor(0xff0000);
		g.setColor(0);
	}
	
	private void LoadTilesmap(DataInputStream dis) throws Exception
	{
        // Width and height are single signed bytes; the cells follow row by row, one byte each, as
        // tile indexes into the tileset.
        tilesWidth = dis.readByte();
        tilesHeight = dis.readByte();
    	
        mapMidp2=null;
        // Needs tilesmapImage_ already loaded by LoadTilesmapImage, since TiledLayer rejects a
        // null image.
        mapMidp2 = new TiledLayer(tilesWidth, tilesHeight, tilesmapImage_, TILE_WIDTH, TILE_HEIGHT);// Create tiled layer for midp2. Judge by size.
        for(int i = 0; i < tilesHeight; i++)
        {
            for(int j = 0; j < tilesWidth; j++)
            {
                byte map = dis.readByte();
                mapMidp2.setCell(j, i, map);// For midp2. Fill up the cell.

            }
        }
	}
	
	private void LoadCollMap(DataInputStream dis) throws Exception
	{
		// The grid size is fixed at 52×52 regardless of the file, so a collision file must hold at
		// least 52*52 bytes, x varying fastest within each row.
		col_tilesWidth = 52;
		col_tilesHeight = 52;
		
		collisionMap=new boolean[col_tilesWidth][col_tilesHeight];
	       for(int i = 0; i < col_tilesHeight; i++)
	        {
	            for(int j = 0; j < col_tilesWidth; j++)
	            {
	            	if (dis!=null) {
	            		byte mapm= dis.readByte();
	            		// A zero byte marks a passable cell; any other value blocks it.
	            		if (mapm==0)
						{
	            			collisionMap[j][i]=true;
						}
	            		else
	            		{
	            			collisionMap[j][i]=false;
	    				}	            		
					}else{
						collisionMap[j][i]=true;
					}
	            }
	        }
	}

	/**
	 * Marks every cell blocked, so Check_Block fails everywhere until cells are set true again.
	 */
	public void clear_col_map()
	{
		for(int i = 0; i < col_tilesHeight; i++)
		{
			for(int j = 0; j < col_tilesWidth; j++)
			{
				collisionMap[j][i]=false;
			}
		}
	}
	/**
	 * 读取objectmap格式，
	 * 1.读取存在的图片和动作
	 * 2.调整动作图片顺序
	 */
	private void LoadObjectmap(DataInputStream dis,int map)throws Exception
	{
		// Counts are big-endian 16-bit values.
		byte[] size_16 = new byte[2];
		dis.readFully(size_16);
		obj_width=getShort(size_16);
		dis.readFully(size_16);
		obj_height=getShort(size_16);
		
		// Example: a header of 5 columns and 20 rows gives obj_width 9 and obj_height 21; 20 rows
		// of 5 shorts are read, column 4 ends up as the style, columns 5 to 8 stay free for
		// derived values, and row 20 is an extra empty row.
		obj_width+=1;obj_height+=1;
		obj_width+=3;//x,y,index是增加的列
		
		// Ten spare rows are reserved for the bullet slots appended at the end.
		objTable=new int [obj_height+10][obj_width];
		for(int i = 0; i < obj_height-1; i++)//最后一行全为一个数了
		{
            for(int j = 0; j < obj_width-4; j++)//最后3列全为一样的数了
            {
            	dis.readFully(size_16);
            	objTable[i][j]=getShort(size_16);
            }
		}
		// The extra row gets id 0 and style 0, which puts id 0 into the distinct-id list built
		// next.
		set_objtable(obj_height - 1,
				0, //flag
				0, 
				0, 
				0, 
				0);
		
		// Must run before the bullet rows are added and obj_height grows, since it sizes its scan
		// by obj_height; LoadobjImage then reads its result.
		Calculate_objTable_have_pic();
		LoadobjImage();
		
		// Allocated before object_table_x_y_anchor_change, which fills them.
		this.transport = new int[4][6];
		this.road_sigh = new int[4][6];
		object_table_x_y_anchor_change();
		// Bullet slots start with id -1 and anchor -1, so find_objtable(-1, style_bullet_fire)
		// finds the first slot still holding anchor -1; obj_height then grows to include them.
		for(int i=0;i<10;i++)
			set_objtable(obj_height + i, 
					 -1, 
					   0, 
					   0, 
					  -1, 
					  style_bullet_fire //objTable[i][4]
					 );
		
		obj_height+=10;
	}
	
	/**
	 * An index of -1 is ignored, so the -1 that find_objtable returns when nothing matches can be
	 * passed straight in.
	 */
	public void set_objtable(int index,int flag,int x,int y,int pic_anchor,int sec)
	{
		if(index== -1)
			return;
		this.objTable[index][0]=flag;
		this.objTable[index][1]=x;
		this.objTable[index][2]=y;
		this.objTable[index][5]=pic_anchor;
		this.objTable[index][4]=sec;
	}
	
	/**
	 * Matches column 4 against sec and column 5 against flag; returns the first row in current
	 * order, which changes after every select_small.
	 */
	public int find_objtable(int flag,int sec)
	{
		for(int i = 0; i < obj_height; i++)
		{
			if(objTable[i][4]==sec)
			{
				if(objTable[i][5]==flag)
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Each distinct id gets at most one image or one Action, at the same index as in
	 * objImg_table_small. Ids 61..299 load a PNG only when has_obj_img allows it, ids of 500 and
	 * above load an Action from a resource only when has_obj_action allows it, id 0 gets nothing,
	 * and all other ids build an Action from the number alone. Slots left unfilled stay null.
	 */
	private void LoadobjImage()throws Exception
	{
		try {
		 objImage=new Image[objImg_num];
		 objAction=new Action[objImg_num];
		 int objectnum=-1;
		 for(int i=0;i<objImg_num;i++)
		 {
			 objectnum=objImg_table_small[i];
			 
			 if(objectnum > 60 && objectnum <300)	//monster, npc and bucket.
			 {
				 if(has_obj_img(objectnum))
				 objImage[i]=Image.createImage("/obj/"+objectnum+".png");
			 }else if(objectnum == 0)			//用于泛出画图层
			 {
				 
			 }else if(objectnum >= 500)
			 {
				 if(has_obj_action(objectnum))
				 objAction[i]=new Action(objectnum,"/obj_action/"+objectnum,0);
			 }else{									//bullet
				 // Some bullet ids reuse another id's Action: 10 to 12 use 9, 14 uses 31, 16 uses
				 // 33.
				 if(objectnum==10||objectnum==11||objectnum==12)
					 objectnum=9;
				 if(objectnum==14)
					 objectnum=31;
				 if(objectnum==16)
					 objectnum=33;
				 objAction[i]=new Action(objectnum);				
			 }						
		 }
		} catch (IOException e) 
		{
			System.out.println("load obj img and action error!!");
			e.printStackTrace();
		}
	}

	private boolean has_obj_action(int obj_action_id)
	{
		if(
				obj_action_id==860 || 
				obj_action_id==1010 ||
				obj_action_id==1040 ||
				obj_action_id==740 || 
				obj_action_id==830 
		)
			return true;
		else 
			return false;
	}
	private boolean has_obj_img(int obj_id)
	{
		if(
			obj_id==93 || obj_id==99 || obj_id==118 || obj_id==88 
			)
			return true;
		else 
			return false;
	}
	/**
	 * Looks up the id exactly as stored, without the 500-and-above normalisation used for actions,
	 * and returns null for ids that have no image.
	 */
	public Image find_img_from_objImg_table_small(int value_500)
	{
		for(int i=0;i<this.objImg_num;i++)
			if(value_500==this.objImg_table_small[i])
				return objImage[i];
		return null;
	}
	public Action find_action_from_objaction_table_small(int value_500)
	{
		// Normalises first, so any direction variant of an id at or above 500 (for example 545)
		// finds the Action loaded under its base id (530).
		value_500=Calculate_objTable_have_pic_if_500(value_500);
		for(int i=0;i<this.objImg_num;i++)
			if(value_500==this.objImg_table_small[i])
				return objAction[i];
		return null;
	}
	
	private void LoadTilesmapImage(int map) 
	{
		Image result_ima=null;
		try {
			// The image stays null on failure, which then makes LoadTilesmap fail.
			result_ima =  Image.createImage("/map_data/"+map+"_t"+".png");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("load tile img error");
		}
		this.tilesmapImage_ = result_ima;
	}
	
	/**
	 * Tests the 8-pixel cells covered by the box from (a-6, b-6) to (a+6, b+3) and returns true
	 * only if every cell is inside the border and passable. Example: a=40, b=40 gives x cells
	 * 34/8..46/8 = 4..5 and y cells 34/8..43/8 = 4..5. Cells in row or column 0 or 51, or beyond,
	 * count as blocked.
	 */
	public boolean Check_Block(int a,int b)
	{
		int value=6;
		int a_top=a-value;
		int b_top=b-value;
		int a_left=a_top+12;
		int b_left=b_top+9;
		for(int i = a_top/8; i <= a_left/8; i++)
			for(int j = b_top/8; j <= b_left/8; j++)
			{
				if (i>=col_tilesWidth-1||j>=col_tilesHeight-1||j<=0||i<=0) 
				{
					return false;
				} 
				else {
					if(!collisionMap[i][j]){
						return false;
					}
				} 
			}
		return true;
	}
	
	/**
	 * Collects the distinct normalised ids from column 0 in order of first appearance; num counts
	 * the repeats, so the kept count is rows minus repeats. Example: ids 530, 545, 93, 530
	 * normalise to 530, 530, 93, 530, giving {530, 93} and objImg_num 2.
	 */
	private void Calculate_objTable_have_pic()
	{
		boolean duplicate=false;
		int[] sameBgmIndex=new int[obj_height];
		int index=0,num=0,i=0;
		while (i<sameBgmIndex.length) {
			duplicate=false;
			for(int j=0;j<index;j++)
			{
				if(sameBgmIndex[j]==Calculate_objTable_have_pic_if_500(this.objTable[i][0]))
				{
					duplicate=true;
					i++;
					num++;
					break;
				}
			}
			if(!duplicate){
				sameBgmIndex[index]=Calculate_objTable_have_pic_if_500(this.objTable[i][0]);
				index++;i++;
			}
		}
		this.objImg_num = sameBgmIndex.length -num;
		this.objImg_table_small = new int[this.objImg_num];
		System.arraycopy(sameBgmIndex,0,this.objImg_table_small,0,this.objImg_num);
	}
	
	/**
	 * Rounds ids of 500 and above down to the start of their 30-wide block: 545 gives 530 and 530
	 * stays; lower ids pass through unchanged.
	 */
	private int Calculate_objTable_have_pic_if_500(int objTable)
	{
		//[500-800]表示roleform的样式，roleform不同方向同一动作的图片号之间相差30
		int result=objTable;
		if(objTable>=500)
		{
			if((result-500)%30!=0)
			{
				result-=(result-500)%30;
			}
		} 
		return result;
	}
	/**
	 * 将以(a,b)为左上角、宽12高9的区域所覆盖的碰撞格设为value
	 */
	public void calculat_collisionMap(int a, int b,boolean value) 
	{
		// Covers cells a/8..(a+12)/8 and b/8..(b+9)/8 inclusive; for example a=20, b=30 marks x
		// 2..4 and y 3..4. The caller must keep these within 0..51.
		int a_top = 						a		/ 8;
		int a_left = 						(a + 12)/ 8;
		int b_top = 						b		/ 8;
		int b_left = 						(b + 9)	/ 8;
		for (int i = a_top; i <= a_left; i++)
			for (int j = b_top; j <= b_left; j++)
				collisionMap[i][j] = value;
	}
	
	public void set_player_col(Player_and_NPC obj,boolean value) {
		// The -6 offset matches Check_Block, so this sets exactly the cells Check_Block tests for
		// the same point.
		this.calculat_collisionMap(obj.x - 6, obj.y - 6,value);
	}
	
	private int[][] object_table_x_y_anchor_change()
	{
		int sec;
		for(int i=0;i<this.obj_height;i++)
		{
			sec = objTable[i][4];
			int objectnum = objTable[i][0];
			// A transport or road-sign row records its style, x and y at the offset of its style
			// from the first style; a later row of the same style overwrites an earlier one.
			if(is_transport(sec))
			{
				this.transport[sec-style_transport_up][0]=sec;
				this.transport[sec-style_transport_up][1]=objTable[i][1];// x
				this.transport[sec-style_transport_up][2]=objTable[i][2];// y
			}
				
			if(is_road_sigh(sec))
			{
				this.road_sigh[sec-style_road_sign_up][0]=sec;
				this.road_sigh[sec-style_road_sign_up][1]=objTable[i][1];
				this.road_sigh[sec-style_road_sign_up][2]=objTable[i][2];
			}
			
			if (objectnum>=500) 
			{
				// Stores the direction offset within the 30-wide block; for example, 545 gives 15.
				objTable[i][6] = (objectnum-500)%30;
			}
		}
		return objTable;
	}
	
	private int[][] updata(Player_and_NPC player,Player_and_NPC[] npcs ,Player_and_NPC[] monsters)
	{
		//1.update_player_x_y
		int index, obj_type;
		// NPC and monster rows use column 5 as the index into npcs and monsters, so those arrays
		// must cover every such index.
		for( int i=0;i<obj_height;i++)
		{
			obj_type = objTable[i][4];
			if(is_player(obj_type))
			{
				objTable[i][1] = player.x;
				objTable[i][2] = player.y;
			}
			
			if(is_npc(obj_type))
			{
				index = objTable[i][5];
				objTable[i][1] = npcs[index].x;
				objTable[i][2] = npcs[index].y; 
			}
			
			if(is_monster(obj_type)){
				index = objTable[i][5];
				objTable[i][1] = monsters[index].x;
				objTable[i][2] = monsters[index].y; 
			}
		}
		
		return objTable;
	}
	
	public void obj_table_updata_and_slect_small(Player_and_NPC player,Player_and_NPC[] npcs ,Player_and_NPC[] monsters)
	{
		// Positions are copied before sorting; updata reads each row's own column 5 and does not
		// rely on row position.
		this.objTable = updata(player, npcs, monsters);
		this.objTable = select_small(this.objTable, this.obj_height);
	}
	
	/**
	 * Exchange sort by column 2 (y), ascending, that swaps row references; it is O(n²) and not
	 * stable, so rows with equal y may change order.
	 */
	private int[][] select_small(int[][] data,int size)
	{
		int[] j_data;
		for(int i=0;i<size;i++)
			for(int j=i+1;j<size;j++)
				if(data[j][2] < data[i][2])
				{
					j_data = data[j];
					data[j] = data[i];
					data[i] = j_data;
				}
		return data;
	}
	
	public boolean is_npc(int sec)
	{
		if(  (sec <= style_npc12) && (sec >= style_npc1) )
			return true;
		else
			return false;
	}
	
	public boolean is_monster(int sec)
	{
		if(  (sec <= style_boss3) && (sec >= style_monster1) )
			return true;
		else
			return false;
	}
	
	public boolean is_player(int sec)
	{
		if(sec == style_player)
			return true;
		else
			return false;
	}
	
	public boolean is_transport(int sec)
	{
		if(  (sec <= style_transport_right) && (sec >= style_transport_up) )
			return true;
		else
			return false;
	}
	
	public boolean is_bullet(int sec)
	{
		if(  (sec <= style_bullet_fire) && (sec >= style_bullet_fire) )
			return true;
		else
			return false;
	}
	
	public boolean is_road_sigh(int sec)
	{
		if(  (sec <= style_road_sign_right) && (sec >= style_road_sign_up) )
			return true;
		else
			return false;
	}
	/**逆转字节数组 */
	private int getInt(byte by[])
	{
		// 低位在前，高位在后
		return 	(by[3] & 255)	<< 24 |
				(by[2] & 255) 	<< 16 |
				(by[1] & 255) 	<< 8 |
				by[0] 			& 255;
	}
	
	/**
	 * Big-endian with a sign-extended high byte, so {1, 44} gives 300 and a high byte of -1 gives
	 * a negative value.
	 */
	private int getShort(byte by[])
	{
		// 高位在前，低位在后
		return 	by[0]<<8| (by[1] & 255);
	}
	/**
	 * Requires Midlet.startApp to have created the canvas; before that, c is null.
	 */
	private Main getCanvas()
	{
		return Midlet.instance.c;
	}
	
}
