/*
 * Loads a sprite animation from a .ch data file and a matching PNG, then draws its frames and
 * steps through them over time. The constructors call LoadActionData, which fills Modules with
 * image regions, the parallel vectors vt_Frame and vt_Frame_col with frame parts and boxes, and
 * vt_Action with steps. Each step gives a frame index and a delay. drawAction, draw_ct_at and
 * return_ct_at look up a step and then use its frame's data. play_ani and run_actionIndex share
 * Actionindex_ani, tempIndex_ani, delay_ani and if_end, so one Action object keeps one playback
 * position.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Action implements C2S_Const {

	/**
	 * Action id that play_ani plays; only the three-argument constructor sets it.
	 */
	int Actionindex_ani = 0;
	/**
	 * Current step inside that action, moved on by run_actionIndex.
	 */
	int tempIndex_ani = 0;
	/**
	 * Calls left before the step advances; starting at 1 means the first play_ani call draws step
	 * 0 and then moves on.
	 */
	int delay_ani = 1;
	/**
	 * Set true when run_actionIndex wraps from the last step back to 0; nothing here sets it back
	 * to false.
	 */
	boolean if_end = false;

	int id;
	public Image img = null;// 从文件中读取的图片
	public Image img_attack = null;// 从文件中读取的图片
	/**
	 * One int[parts][7] per frame; entry i here and entry i of vt_Frame_col describe the same
	 * frame.
	 */
	Vector vt_Frame = new Vector(0, 1);
	/**
	 * One int[8] per frame: two boxes stored as left, top, right, bottom, the first at 0..3 and
	 * the second at 4..7.
	 */
	Vector vt_Frame_col = new Vector(0, 1);
	/**
	 * One int[steps][2] per action: a frame index into vt_Frame and vt_Frame_col, then a delay.
	 */
	Vector vt_Action = new Vector(0, 1);
	/**
	 * Image regions; drawAction reads [0] as height, [1] as width, [2] as x and [3] as y.
	 */
	int[][] Modules = null;
	int[][] g_Duration = null;

	/**
	 * Any failure is only printed, so the object can be left with a null img or Modules and partly
	 * filled vectors.
	 */
	Action(int num) {
		try {
			DataInputStream infile = new DataInputStream(this.getClass()
					.getResourceAsStream("/action/" + num + ".ch"));
			id = num;
			img = Image.createImage("/action/" + num + ".png");
			LoadActionData(infile, id);
			infile.close();
			System.out.println("加载人物动画序列：" + num);
		} catch (Exception e) {
			System.out.println("加载" + num + "时候出错");
		}
	}

	/**
	 * The path has no extension. action_index becomes the action play_ani loops, but only if
	 * loading finished without an exception.
	 */
	Action(int num, String ActionData_path, int action_index) {
		try {
			DataInputStream infile = new DataInputStream(this.getClass()
					.getResourceAsStream(ActionData_path + ".ch"));
			id = num;
			img = Image.createImage(ActionData_path + ".png");
			LoadActionData(infile, id);
			infile.close();
			System.out.println("加载地图和场景动画：" + num);

			Actionindex_ani = action_index;

		} catch (Exception e) {
			System.out.println("加载地图和场景动画" + num + "出错" + e);
		}
	}

	/**
	 * Every value sits in a 4-byte slot decoded by ConvertByteToInt, and the reads must follow the
	 * file's order exactly. A short file makes readFully throw to the constructor.
	 */
	private void LoadActionData(DataInputStream p_dis, int num)
			throws Exception {
		int i = 0;
		byte[] Hbuf = new byte[4];
		int sum;
		// The first slot is dropped; the second holds the module count.
		p_dis.readFully(Hbuf);
		p_dis.readFully(Hbuf);
		sum = ConvertByteToInt(Hbuf);
		Modules = new int[sum][4];
		for (i = 0; i < sum; i++) {
			// Each module is a leading slot, four values and a trailing slot, 24 bytes in all.
			p_dis.readFully(Hbuf);
			for (int j = 0; j < 4; j++) {
				p_dis.readFully(Hbuf);
				Modules[i][j] = ConvertByteToInt(Hbuf);
			}
			p_dis.readFully(Hbuf);
		}

		p_dis.readFully(Hbuf);
		sum = ConvertByteToInt(Hbuf);

		for (i = 0; i < sum; i++) {
			// Per frame: eight box slots, then a part count and parts of nine slots each.
			int[] tempvt_Frame_col = new int[8];
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[0] = ConvertByteToInt(Hbuf);
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[1] = ConvertByteToInt(Hbuf);
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[2] = ConvertByteToInt(Hbuf);
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[3] = ConvertByteToInt(Hbuf);
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[4] = ConvertByteToInt(Hbuf);
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[5] = ConvertByteToInt(Hbuf);
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[6] = ConvertByteToInt(Hbuf);
			p_dis.readFully(Hbuf);
			tempvt_Frame_col[7] = ConvertByteToInt(Hbuf);
			vt_Frame_col.addElement(tempvt_Frame_col);
			p_dis.readFully(Hbuf);
			int col_sum = ConvertByteToInt(Hbuf);
			int[][] tempvt_Frame = new int[col_sum][7];
			for (int j = 0; j < col_sum; j++) {
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][0] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][1] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][2] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][3] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][4] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][5] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][6] = ConvertByteToInt(Hbuf);
				// The last two slots of each part are skipped, so a part takes 36 bytes.
				p_dis.readFully(Hbuf);
				p_dis.readFully(Hbuf);
			}
			vt_Frame.addElement(tempvt_Frame);
		}
		p_dis.readFully(Hbuf);
		sum = ConvertByteToInt(Hbuf);

		// Each action is a step count, then per step a frame index, a delay and two skipped slots,
		// 16 bytes per step.
		for (i = 0; i < sum; i++) {
			p_dis.readFully(Hbuf);
			int col_sum = ConvertByteToInt(Hbuf);
			int[][] tempvt_Frame = new int[col_sum][2];
			for (int j = 0; j < col_sum; j++) {
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][0] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				tempvt_Frame[j][1] = ConvertByteToInt(Hbuf);
				p_dis.readFully(Hbuf);
				p_dis.readFully(Hbuf);
			}
			vt_Action.addElement(tempvt_Frame);
		}
	}

	/**
	 * Boxes store corners, so width is right minus left. For example, col {-10,-40,10,0} at
	 * (100,200) gives a green box at (90,160), 20 wide and 40 high.
	 */
	public void draw_ct_at(Graphics g, int action_id, int action_index, int x,
			int y) {
		int[][] action = (int[][]) vt_Action.elementAt(action_id);
		int col_index = action[action_index][0];
		int[] col = (int[]) vt_Frame_col.elementAt(col_index);
		g.setColor(0x00ff00);

		g
				.drawRect(x + col[0], y + col[1], col[2] - col[0], col[3]
						- col[1]);
		g.setColor(0xff0000);
		g
				.drawRect(x + col[4], y + col[5], col[6] - col[4], col[7]
						- col[5]);
	}

	/**
	 * Returns the stored int[8] itself, so writes to it change that frame's boxes for every later
	 * call.
	 */
	public int[] return_ct_at(int action_id, int action_index) {
		int[][] action = (int[][]) vt_Action.elementAt(action_id);
		int col_index = action[action_index][0];
		int[] col = (int[]) vt_Frame_col.elementAt(col_index);
		return col;
	}

	/**
	 * The branch order matters because the two-flag tests must run before the single-flag tests
	 * that would also match.
	 */
	public void drawAction(Graphics g, int action_id, int action_index, int x,
			int y)// 在（x，y）为原点处，绘制序号为(action_id,action_index)的动作
	{
		int[][] action = null;
		int[][] module = null;
		// img is read outside the try, so a null img from a failed load throws to the caller.
		int weith = img.getWidth();
		int height = img.getHeight();
		int i, j, k;

		try {
			action = (int[][]) vt_Action.elementAt(action_id);
			int index_module = action[action_index][0];
			module = (int[][]) vt_Frame.elementAt(index_module);
			for (k = 0; k < module.length; k++) // 对该动作对应的所有模型序列进行循环，绘制每一块
			{
				// Part layout: [6] module index, [2] x offset, [5] y offset; [0], [1], [3] and [4]
				// are 1 or -1 flags that choose the transform below.
				int index = module[k][6];
				int trans = Sprite.TRANS_NONE; // 控制翻转的常量值
				int mX = Modules[index][2];
				int mY = Modules[index][3];
				int mW = Modules[index][1];
				int mH = Modules[index][0];
				i = x + module[k][2];
				j = y + module[k][5];

				Image pImg = img;

				// Parts whose region starts beyond the image, or is over one pixel larger than it,
				// are skipped without drawing.
				if (mX > weith || mY > height) {
					continue;
				} // 如果使用的模型起点 大于了实际的宽度或高度 就不绘制了 跳过
				if (mW > weith + 1 || mH > height + 1) {
					continue;
				}

				if (module[k][0] == -1 && module[k][4] == -1) // 左右翻转，上下翻转
				{ // 对称点理论左上角
					// The region is moved left by its width and up by its height, so (i, j) marks
					// the corner opposite the top-left.
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH, Sprite.TRANS_ROT180,
							i - mW, j - mH, Graphics.TOP | Graphics.LEFT);
				}

				else if (module[k][1] == -1 && module[k][3] == -1) // 顺时针旋转90度，左右翻转
				{ // 对称点宽高一半的时候

					// Quarter turns swap width and height, so x moves by mH and y by mW. For
					// example, a region 16 wide and 32 high at i = 50 starts at x = 18.
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH, Sprite.TRANS_MIRROR_ROT90,
							i - mH, j - mW, Graphics.TOP | Graphics.LEFT);
				}

				else if (module[k][1] == -1 && module[k][3] == 1) {
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH, Sprite.TRANS_ROT90,
							i - mH, j, Graphics.TOP | Graphics.LEFT);

				}

				else if (module[k][3] == -1)
				{ // 对称点理论左下角：
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH, Sprite.TRANS_ROT270,
							i, j - mW, Graphics.TOP | Graphics.LEFT);
				} else if (module[k][0] == -1)
				{ // 对称点理论右下角：
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH, Sprite.TRANS_MIRROR,
							i - mW, j, Graphics.TOP | Graphics.LEFT);
				} else if (module[k][4] == -1)
				{ // 对称点理论右上角：
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH, Sprite.TRANS_MIRROR_ROT180, i,
							j - mH, Graphics.TOP | Graphics.LEFT);
				} else if (module[k][0] == 1 && module[k][4] == 1) {
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH,
							trans, i, j, Graphics.TOP | Graphics.LEFT); // 默认方式
				} else if (module[k][1] == 1 && module[k][3] == 1) {
					getCanvas().drawRegion(g, pImg, mX, mY, mW, mH, Sprite.TRANS_MIRROR_ROT270, i,
							j, Graphics.TOP | Graphics.LEFT);
				}

				else {
					// Any other flag mix draws nothing and only prints the flags.
					System.out.print("Sprite_：" + k + "  ");
					System.out.print("翻转数据0：" + module[k][0] + "  ");
					System.out.print("翻转数据1：" + module[k][1] + "  ");
					System.out.print("翻转数据3：" + module[k][3] + "  ");
					System.out.print("翻转数据4：" + module[k][4] + "  ");
					System.out.println("------------------");
				}

			}

		} catch (Exception e) {
			// Bad action or step ids land here; parts drawn before the failure stay drawn.
			e.printStackTrace();
			System.out.println("draw action error!/" + action_id + "/"
					+ action_index);
		}
	}

	/**
	 * Returns 0 for an id out of range, which makes run_actionIndex wrap to step 0 and set if_end.
	 */
	public int get_TotalSequence(int ActionId) {
		try {
			int[][] action = (int[][]) vt_Action.elementAt(ActionId);
			return action.length;

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("get_TotalSequence error: id=" + id);
			return 0;
		}
	}

	private Main getCanvas() {
		return Midlet.instance.c;
	}

	// 取4字节中的后两个字节，高字节带符号
	private int ConvertByteToInt(byte buf[]) {
		// Shifting a byte sign-extends it. Bytes ending 0xFF 0xFE give (-1 << 8) | 0xFE = -2,
		// while 0x01 0x2C give 300.
		return buf[2] << 8 | buf[3] & 0xff;
	}

	/**
	 * Returns the step's second value, or default_dealy when the action or step is out of range.
	 */
	public int get_action_delay(int action_id, int action_index, int default_dealy) {
		int[][] action = null;
		int p_action_delay = default_dealy;
		try {
			action = (int[][]) vt_Action.elementAt(action_id);
			p_action_delay = action[action_index][1];

		} catch (Exception e) {
			System.out.println("get_action_delay error! id:" + id);
			e.printStackTrace();
		}
		return p_action_delay;
	}

	/**
	 * Draws before advancing. A step reached by advancing with delay d stays for d calls, or for
	 * one call when d is 0.
	 */
	public void play_ani(Graphics g, int x, int y) {

		drawAction(g, Actionindex_ani, tempIndex_ani, x, y);

		// Stops at 0, since run_actionIndex advances only when delay_ani is below 1.
		if (delay_ani > 0)
			--delay_ani; // 控制速度

		tempIndex_ani = run_actionIndex(Actionindex_ani, tempIndex_ani);

	}

	/**
	 * Reads and rewrites the shared delay_ani although the action id is a parameter. On wrap,
	 * delay_ani stays 0 and step 0's delay is never read, so after the first loop step 0 shows for
	 * only one call.
	 */
	public int run_actionIndex(int action_id, int action_index) {
		int action_max;
		action_max = get_TotalSequence(action_id);
		if (delay_ani < 1)
			if (action_index + 1 < action_max) {
				action_index++;
				delay_ani = get_action_delay(action_id, action_index, 0);

			} else {
				action_index = 0;
				if_end = true;
			}
		return action_index;
	}
}
