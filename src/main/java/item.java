/*
 * Picks a random drop (a money amount or an item from a table near the player's level), stores it
 * in this object's fields and encodes it as a numeric key string. The table constructor calls
 * getRandomItem. That method either sets a money id from 3000 up, or picks a row, gives it id
 * row+1000, rolls up to four effects against a budget, prices it and builds the key through
 * getName. analysisName turns such a key back into a display name from the same tables. Every
 * table read goes through get_value_from_Attribute, and getAttackAndDefance, updata and
 * getItemPrice all scale by the level field.
 */
import java.util.Random;
import java.util.Vector;

public class item {
	public int id;
	public int x;
	public int y;
	public int image_id;
	public int image_icon;
	public int state;
	public String name;
	public int effect_1 = 0, effect_2 = 0, effect_3 = 0, effect_4 = 0;
	public String type;

	public int actionIndex;
	public int frameIndex;
	public int delayIndex;
	public int num = 1;
	public int level = 0;
	public int addAttack = 0, addDefance = 0;
	public int basicAttack = 0, basicDefance = 0;
	/**
	 * One generator is shared by every roll in getRandomItem.
	 */
	public Random random = new Random();

	/**
	 * getRandomItem fills this with alternating pairs: the row index as a string, then that row's
	 * attribute array.
	 */
	private Vector Drop;
	/**
	 * Only the table branch of getRandomItem sets this; the money branches return first, so money
	 * keeps 0.
	 */
	int price = 0; // アイテムの価格

	item(int id, int x, int y, int image_id) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.image_id = image_id;
		// Builds name as the key string from id and the default effects, level and num.
		getName();
	}

	/*---------------------------------------------------------------------------------------
	 * 這是所使用的建構子。 
	 * 
	 * ここはランダムで 
	 * ID から　name を得るトコと name から ID片方などを得るところがある。 
	 *
	*/
	item(String table[][],String playerLv,String effectTale[][],String Budget,int x,int y){

		// アイテムを決める
		getRandomItem(table,playerLv,effectTale,Budget);

		this.x = x;
		this.y = y;
		// id is tested first because the money branches of getRandomItem return before type is
		// assigned, so type is still null there.
		if(id > 3000)
			actionIndex = 2;
		else if(type.compareTo("medicine") == 0 || type.compareTo("mission") == 0 )
			actionIndex = 1;
		else
			actionIndex = 0; 

		state = 0;
		image_id = 0;
	}
	//-----------------------------------------------------------------------------

	//ID を名前に変える
	public String getName(){

		// Key layout is id in 4 digits, four effects in 2 each, level in 2, num in 3; id 1005 with
		// effect_1 3 and num 1 gives "100503000000001".
		String tempStr = Integer.toString(id);
		String tempStr2;
		// An id of five or more digits becomes "0err", so the id part stays four characters wide.
		if( tempStr.length() < 4 ){
			int nowlength = tempStr.length();
			for( int i = 0; i < 4 - nowlength; i++ ){
				tempStr = "0" + tempStr;
			}
		}else if(tempStr.length() > 4)
			tempStr = "0err";

		tempStr2	= Integer.toString(effect_1);
		// Later fields are padded on the left but never cut, so a value wider than its field moves
		// every later position that analysisName reads.
		if( tempStr2.length() < 2 ){
			int nowlength = tempStr2.length();
			for( int i = 0; i < 2 - nowlength; i++ ){
				tempStr2 = "0" + tempStr2;
			}
		}
		tempStr = tempStr + tempStr2;
		
		tempStr2	= Integer.toString(effect_2);
		if( tempStr2.length() < 2 ){
			int nowlength = tempStr2.length();
			for( int i = 0; i < 2 - nowlength; i++ ){
				tempStr2 = "0" + tempStr2;
			}
		}
		tempStr = tempStr + tempStr2;

		tempStr2	= Integer.toString(effect_3);
		if( tempStr2.length() < 2 ){
			int nowlength = tempStr2.length();
			for( int i = 0; i < 2 - nowlength; i++ ){
				tempStr2 = "0" + tempStr2;
			}
		}
		tempStr = tempStr + tempStr2;

		tempStr2	= Integer.toString(effect_4);
		if( tempStr2.length() < 2 ){
			int nowlength = tempStr2.length();
			for( int i = 0; i < 2 - nowlength; i++ ){
				tempStr2 = "0" + tempStr2;
			}
		}
		tempStr = tempStr + tempStr2;

		tempStr2	= Integer.toString(level);
		if( tempStr2.length() < 2 ){
			int nowlength = tempStr2.length();
			for( int i = 0; i < 2 - nowlength; i++ ){
				tempStr2 = "0" + tempStr2;
			}
		}
		tempStr = tempStr + tempStr2;

		// num is the only field given three digits.
		tempStr2	= Integer.toString(num);
		if( tempStr2.length() < 3 ){
			int nowlength = tempStr2.length();
			for( int i = 0; i < 3 - nowlength; i++ ){
				tempStr2 = "0" + tempStr2;
			}
		}
		tempStr = tempStr + tempStr2;

		name = tempStr;
		return name;
	}

	/*	************************************************************************
		
	 *	getRandomItem     	External Declaration 															
		
		Description
		
		アイテムテーブルからランダムなアイテムを決定 する
		決定したアイテムの Key を返す。

		アイテムの枠を返す
		
		Parameters				 
		Table	String 		アイテムテーブル	
		playerLv	String	プレイヤのレベル 
		effeceTble	String  池魔のテーブル
		Budget		String  予算
	
		Return Value
		決定した アイテム Key	String
		
		Exception
	
	************************************************************************
	*/
	private String getRandomItem(String Table[][],String playerLv,String effectTale[][],String Budget){

		Drop = new Vector(0,1);
		String key="1";
		int temp;
		int lv = Integer.parseInt(playerLv);
		int budget = Integer.parseInt(Budget);
		int ran;

		// おかね v　アイテム　の抽選
		ran = Math.abs(random.nextInt()) % 100;	
		if( ran > 40 ){
			// % and * bind left to right, so with lv 3 and budget 2 this is 3 + (0..4)*10, giving
			// 3 to 43; lv + budget must be non-zero.
			ran = lv + Math.abs(random.nextInt()) % (lv + budget) * 10 ;
			System.out.println( "金" +  ran ) ;
			id =  3000 + ran;
			return getName();
		}else{

			for(int i=0;i < Table.length;i++){
				String table_level = get_value_from_Attribute(Table[i],"level");
				// A row with no level attribute also reads "0" and is skipped.
				if(table_level.equals("0")) continue; // 0 は論外なので飛ばす
				temp = Integer.parseInt( table_level  );
				if(temp >= lv-5 ){  // 今のLv　-5 より　高くて
					if( temp <= lv+5 ){ //今のLv 　+5 より 低い
						String table_type = get_value_from_Attribute(Table[i],"type");
						if(table_type.equals("power") || table_type.equals("strengthen"))
							continue; // 取り合えず　パワーとか　戻しとか含めるのやめる
						// Only rows with level inside lv-5 to lv+5 inclusive, and type other than
						// power or strengthen, get here.
						Drop.addElement(""+i);    // レベル範囲におさまるアイテムだけを Dropテーブルに入れる
						Drop.addElement(Table[i]);
						System.out.println(get_value_from_Attribute(Table[i],"name"));
					}
				}
			}
			System.out.println("------------------------------");
			if( Drop.size() == 0 ){ // レベル範囲のアイテムがなければお金にする
				id = 3000 + lv + Math.abs(random.nextInt()) % (lv + budget) * 10;
				return getName();
			}
			// Drop.size()/2 is the number of matching rows.
			ran = Math.abs( random.nextInt() ) % (Drop.size() / 2);   //　今のドロップ表からのランダム
			System.out.println("ran = "+ran);
			// If rows 4 and 9 matched, Drop is {"4", row4, "9", row9}; ran 1 reads elements 2 and
			// 3, giving id 1009.
			key = (String)Drop.elementAt(ran << 1 );
			temp = Integer.parseInt(key);
			String entry[] = (String[])Drop.elementAt((ran << 1) + 1);
			// analysisName and updata undo this offset by subtracting 1000.
			id = temp + 1000;

			image_icon = Integer.parseInt(get_value_from_Attribute(entry,"icon"));
			type = get_value_from_Attribute(entry,"type");

			// 攻撃とか
			getAttackAndDefance(entry);
			// effect 1と2はそのアイテムが選ばれる前提でなかの処理
			if(type.equals("sword") || type.equals("armor") || type.equals("helmet") ||type.equals("leg") || type.equals("shoes") ||type.equals("hand")){
				// Each pass spends budget when it is positive, but the effect is kept only if its
				// group differs from the groups already kept.
				int e = 0;
				for( int i = 1; i < 5; i++ ){
					e=0;
					if(budget > 0){
						// effectTale is read as groups of five; this picks a random group, then a
						// slot 1 to 5 in it, so e is group*5 + slot.
						e = (Math.abs(random.nextInt())%(effectTale.length/5))*5+(Math.abs(random.nextInt())%5)+1;
						budget -= Integer.parseInt(effectTale[e][1]);
					}
					// Integer division gives the group; e 0, from an empty budget, gives (-1)/5 =
					// 0 in Java, the same as e 1 to 5.
					temp = (e-1)/5;
					if(i == 1){
						effect_1 = e;
					}if(i == 2 &&  temp != (effect_1-1)/5)
						effect_2 = e;
					// Effects 3 and 4 are compared to the stored earlier effects, so an effect
					// left at 0 counts as group 0 too.
					if(i == 3 &&  temp != (effect_1-1)/5 && temp != (effect_2-1)/5)
						effect_3 = e;
					if(i == 4 &&  temp != (effect_1-1)/5 && temp != (effect_2-1)/5 && temp != (effect_3-1)/5 )
						effect_4 = e;

				}
			}

			key = getName();   // ここのキーは結局ぜんぶたしたストリングになる。

		}
		// Runs after the effects are set, because the price adds a charge for each one.
		price = getItemPrice(Table);


		return key;
	}

	/*	************************************************************************
		
	 *	analysisName     	External Declaration 															
		
		Description
		
		Key からアイテム名を組み立てて返す。
		
		Parameters				 
		key	String 		Key
		Table	String 		アイテムテーブル	
		effeceTble	String  池魔のテーブル
	
		Return Value
		アイテム名	String
		
		Exception
	
	************************************************************************
	*/
	public String analysisName(String key,String Table[][],String effectTale[][]){
		String Name = "";
		int i,e1,e2,e3,e4;
		// The key must be at least 12 characters; money ids from 3000 give i of 2000 or more and
		// take the else branch.
		i  = Integer.parseInt(key.substring(0,4)) - 1000;   // アイテム識別番号
		e1 = Integer.parseInt(key.substring(4,6));
		e2 = Integer.parseInt(key.substring(6,8));
		e3 = Integer.parseInt(key.substring(8,10));
		e4 = Integer.parseInt(key.substring(10,12));
		if( i < 1000){
			// Table[i][1] is the value of the row's first attribute pair.
			Name += Table[i][1];    // 名前の括り
			if(e1>0)
				Name += effectTale[e1][0];
			if(e2>0)
				Name += effectTale[e2][0];
			if(e3>0)
				Name += effectTale[e3][0];
			if(e4>0)
				Name += effectTale[e4][0];
			System.out.println( Name);
		}else{
			System.out.println( "GOLD" );

		}
		return Name;
	}


	/*	************************************************************************
		
	 *	get_value_from_Attribute     	External Declaration 															
		
		Description
		
		属性名から　値を得る
		
		Parameters				 
		Attribute	String[]			属性名と属性値の並び
		table_atr   String				探す属性名
	
		Return Value
		属性値	String（見つからなければ "0"）
		
		Exception
	
	************************************************************************
	*/
	public String get_value_from_Attribute( String Attribute[] , String table_atr ){

		// Rows alternate name and value, so names sit at even indices and a row needs even length.
		String class_st = "0";
		String st;
		
		// The first matching name wins; duplicates later in the row are never read.
		for( int i = 0; i < Attribute.length; i += 2 ){
			st = Attribute[i];         //  Attribute = { {"hp","12",     "mp","13","hoge","fuga" }};
			class_st = Attribute[i+1];
			if( st.compareTo( table_atr ) == 0)   // table_atr ="hoge"のとき　i = 4　のあたりで動く 基本
				return class_st;
		}
		return "0";
	}

	//Attackとか変えまふ
	public void getAttackAndDefance(String atr[]){

		int temp = Integer.parseInt(get_value_from_Attribute( atr ,"attack" ));
		// Integer math: attack 12 at level 3 gives 12*3/6 + 12 = 18; at level 0 the base value is
		// unchanged.
		basicAttack =   temp * level / 6  + temp;
		temp = Integer.parseInt(get_value_from_Attribute( atr ,"defance" ));
		basicDefance =   temp * level / 6  + temp;
	}
	//Effect使ったときとかに Attackとか変える指名
	public void updata( String table[][] ){

		// id must be a table item id, so that id - 1000 is a valid row index.
		int temp = Integer.parseInt(get_value_from_Attribute( table[ id - 1000 ] ,"attack" ));
		basicAttack =   temp * level / 6  + temp;
		temp = Integer.parseInt(get_value_from_Attribute( table[ id - 1000 ] ,"defance" ));
		basicDefance =   temp * level / 6  + temp;
		
	}

	public int getItemPrice( String table[][] ){
		
		int itemLevel=0; 
		int typePrice = 0;
		// Types not listed, such as mission, keep a weight of 0, so only effects and level add to
		// their price.
		if( type.compareTo( "sword" ) == 0 )
			typePrice = 15;
		else if( type.compareTo( "spear" ) == 0 )
			typePrice = 15;
		else if( type.compareTo( "power" ) == 0 )
			typePrice = 4;
		else if( type.compareTo( "helmet" ) == 0 )
			typePrice = 5;
		else if( type.compareTo( "armor" ) == 0 )
			typePrice = 10;
		else if( type.compareTo( "hand" ) == 0 )
			typePrice = 5;
		else if( type.compareTo( "leg" ) == 0 )
			typePrice = 10;
		else if( type.compareTo( "shoes" )== 0 )
			typePrice = 5;
		else if( type.compareTo( "medicine" )== 0 )
			typePrice = 5;
		else if( type.compareTo( "mp_heal" )== 0 )
			typePrice = 5;
		else if( type.compareTo( "strengthen" )== 0 )
			typePrice = 5;

		// Row level times type weight; a sword of level 4 gives 60.
		itemLevel = Integer.parseInt( get_value_from_Attribute( table[id - 1000] , "level" ) ) * typePrice;

		typePrice = 0;
		
		// An effect's charge is 5 times its slot in its group of five, so effect 7 (slot 2) adds
		// 10.
		if( effect_1 != 0 )
			typePrice += 5 + 5*((effect_1 - 1)%5);
		
		if( effect_2 != 0 )
			typePrice += 5 + 5*((effect_2 - 1)%5);
		
		if( effect_3 != 0 )
			typePrice += 5 + 5*((effect_3 - 1)%5);
		
		if( effect_4 != 0 )
			typePrice += 5 + 5*((effect_4 - 1)%5);
		// The sword of level 4 with effect 7 at item level 0 costs (60 + 10) * 1 = 70.
		return (itemLevel + typePrice) * ( level + 1 ); 
		}

}
