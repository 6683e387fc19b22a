/*
 * A same-kind block-clearing puzzle on a 10x10 grid, drawn on a full-screen canvas and driven by
 * an integer state. A background thread runs tick over and over; tick sleeps and asks for a
 * repaint. paint draws the screen for the current state and, in play, also moves the game on.
 * keyPressed changes state and the grid from key input. In play, count flood-marks connected
 * blocks as kind+6. A second fire press turns the marks into 12, and paint then steps each one 12
 * to 13 to empty, drops blocks down and closes empty columns leftward. The reached level and the
 * item counts persist in record stores named "0" and "1" through backup and recover, and
 * loadGameImg and unloadGameImg load and release images in groups chosen by number.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas
extends FullCanvas
implements Runnable
{
	/**
	 * Only paint in state 555 touches this, setting it back to 0 when it is nonzero.
	 */
	private int resetFlag;
	public Default	midlet;
	public Runtime runtime;
	private Random random;
	public RecordStore	recordStore   =   null;
	/**
	 * Delay in ms that tick sleeps before each repaint in most states; state 123 uses 60 instead.
	 */
	private int                  sleepMillis           =   45;
	/**
	 * run calls tick only while this is true; otherwise it idles in 100 ms sleeps, and the screen
	 * then changes only on explicit repaint calls from keyPressed.
	 */
	private boolean running=true;
	private boolean ready = true;
	/**
	 * Screen selector read by paint, keyPressed and tick: 0 and 1 splash screens, 2 main menu, 10
	 * play, 20 item picker, 100 in-game menu, 110 and 111 help pages, 120 about page, 140 pause,
	 * 200 level cleared, 300 game over, 1000 and 1001 loading, plus 123, 555 and negative states.
	 */
	private int state;
	/**
	 * Per-state frame or step counter; each state that animates resets it on entry and reads it to
	 * time its steps.
	 */
	private int counter;
	private int subIndex;
	/**
	 * Selected entry: menu entry in states 2 and 100, item slot 0..2 in state 20, page number in
	 * state 555.
	 */
	private int no;
	/**
	 * In play, 0 right after BinggoStart; the first play frame sets it to 2 and starts the start
	 * caption. The in-game menu sets 100 so a negative state returns to play rather than to the
	 * main menu.
	 */
	private int mode;
	/**
	 * Flips between 1 and -1 through menu entry 4 and picks which of two menu strip rows is drawn
	 * for that entry.
	 */
	private int toggle=1;
	private int direction=1;
	/**
	 * 1 draws the grid and accepts cursor keys; 0 plays the start or restart caption instead.
	 */
	private int showMode;
	private int pageCount;
	private int level;
	/**
	 * Highest level stored in store "0"; recover(0) sets it, or 1 when the store is empty.
	 */
	private int savedLevel;
	/**
	 * Blocks not yet removed. It starts at gridH*gridW and drops by one as each cell goes from 12
	 * to 13; below 1 the level is cleared.
	 */
	private int remCnt;
	/**
	 * Number of block kinds dealt by fillGrid, from 3 up to 6 as the level rises.
	 */
	private int kindCount;
	private int cellSize=10;
	/**
	 * 0 while a level runs normally, 1 after time runs out or a restart, 2 after the level-cleared
	 * prompt is confirmed. BinggoStart reloads the play images only when it is 0.
	 */
	private int runState=-10;
	/**
	 * Frames left on the time bar. Each play frame subtracts 1, and removed blocks add time back,
	 * up to timeMax.
	 */
	private int timeCnt;
	private int timeMax;
	/**
	 * Frames of time added back for each removed block.
	 */
	private int bonusPerBlock;
	/**
	 * Indexed [row][column]. -1 is empty, 0..5 a block kind, 6..11 a marked block (kind+6), 12 and
	 * 13 the two removal frames. blockImg[14] fills empty cells on the game-over screen.
	 */
	private int[][] grids;
	private int showType;
	private int xposition;
	private int yposition;
	/**
	 * 1 while marked cells wait for the confirming fire press; cursor movement is ignored then.
	 */
	private int selectLock;
	/**
	 * Index into gicon: 0 is the plain cursor, 1..3 the cursors for the active item.
	 */
	private int cursorIcon;
	private int gridX = 12;  /*grid upper left corner*/
	private int gridY;
	private int gridW;
	private int gridH;
	/**
	 * Cells marked by the current selection. It sets the time bonus and the item reward when the
	 * selection is removed.
	 */
	private int markedCount;
	private int colNum;       // column count
	private int rowNum;
	/**
	 * Leftmost empty column still being closed, or -1 when no collapse is pending.
	 */
	private int collapseCol;
	/**
	 * Empty columns counted from collapseCol rightward for the current collapse step.
	 */
	private int emptyCols;
	private int[] colNumX;
	/**
	 * Multi-use animation flag. 0 is idle, 2 means time ran out (game over), 10..14 is a short
	 * pause after a removal, 100..104 the item-gain animation, and 1000 asks the loading screen to
	 * start the level.
	 */
	private int itemShowType;
	/**
	 * 0 for no item, otherwise the chosen gAmount slot plus 1: 1 marks one block, 2 a row of
	 * three, 3 a 2x2 square.
	 */
	private int activeItem;
	/**
	 * Extra width beyond the cursor cell covered by the active item; yLength is the extra height.
	 * Both are 0 without an item.
	 */
	private int xLength;
	private int yLength;
	/**
	 * Counts of the three items, each kept at 0..9 so backup can pack them as one decimal digit
	 * each.
	 */
	private int[] gAmount;
	/**
	 * Item slot the last reward went to; it picks the icon drawn in the item-gain animation.
	 */
	private int itemReceive;
	private Image gameImg[];
	private Image blockImg[];
	private Image gicon[];//the item cursor icons
	private Image inventoryImg;
	private Image gAmount_Img[];
	private Image plus;
	private Image    NetImg;
	private Image    SPImg;
	private Image    mainMenuImg;
	private Image    menuImg;
	private Image    arrowImg;
	private Image    overlayImg;
	private Image    downArr;
	private int tickCount;
	/**
	 * Top of the one-line main-menu window, 128-26 = 102.
	 */
	private int menuY;
	/**
	 * True when the main menu was opened from play, which adds entry 6 (return to game).
	 */
	private boolean fromGame;
	private boolean started;
	/**
	 * Vertical scroll offset of the help and about text, moved in 18 px steps with 10 as the top.
	 */
	private int textY=10;
	private Image   background;
	private boolean freshLaunch=true;

	private static final byte[] TONE_THEME = {2,
		74, 58, 64, 4, 0, 93,
		34, -125, 76, 32, -61, -116, 32, -60, -111, 98, 14, 48,
		-45, 18, 69, 4, 88, 77, -123, 80, 65, -123, 88,
		65, 5, -104, 85, -124, -40, 102, 6, -96, 114, 10, 35,
		2, 112, 35, 4, -100, 97, 6, 40, -117, 18, 113, -122,
		88, -94, 48, 73, -56, 25, -127, -88, 28, -127, -104, 26,
		32, 0
	};
	private static final byte[] TONE_MELODY = {2,
		74, 58, 64, 4, 0, 107,
		30, 94, 4, 32, 94, 4, 32, 98, 4, 32, 94, 6, -96, 66,
		6, -96, 106, 4, 32, 98, 4, 32, 94, 4, 32, 114, 4,
		32, 114, 4, 32, -94, 80, 33, 4, -100, -126, -119, -64, -124,
		9, -64, -100, 8, 64, -108, 8, 65, 39, 32, 65, -124,
		32, -94, 80, 33, 2, 80, 33, 2, 80, 33, 4, -110,
		-127, 56, 21, -127, 40, 24, -127, 88, 23, 64, 0
	};
	private static final byte[] TONE_JINGLE = {2,
		74, 58, 64, 4, 0, 41,
		28, 105, -123, 96, 86, 5, -104, 77, -123, 88, 69, -124,
		-40, -125, -116, 53, 3, -112, 53, 3, -112, 53, 3, -112,
		53, 3, -112, 52, 64, 0
	};
	private static final byte[] TONE_BEEP_HIGH = {2,
		74, 58, 64, 4, 0, 11,
		30, -126, -16, 47, 66, -16, 0
	};
	private static final byte[] TONE_BEEP_LOW = {2,
		74, 58, 64, 4, 0, 11,
		34, -126, -48, 33, 2, -48, 0
	};
	private static final byte[] TONE_BLIP = {2,
		74, 58, 64, 4, 0, 9,
		30, -125, 76, 38, -64, 0
	};

	public GameCanvas(Default midlet)
	{
		started = true;
		fromGame = false;
		// screenHeight is fixed at 128, so this is 102.
		menuY = screenHeight()-26;
		tickCount = 0;
		counter = 0;
		runtime = Runtime.getRuntime();
		random = new Random();

		gAmount = new int[3];
		gameImg = new Image[10];
		this.midlet=midlet;
		// The loop starts while state is still 0 (the int default), so the first ticks count down
		// the splash screen.
		new Thread(this).start();

		// One createImage failure ends the whole try, so the images after the failing one stay
		// null.
		try{
		    blockImg=new Image[15];
		    gicon=new Image[4];
		    gAmount_Img = new Image[3];

				// One loop loads four sets: digits 0..9 for drawNumber, four cursor icons, three
				// item icons and fifteen block images b0..b14.
				for (int i=0;i<15;i++){
					if(i<10)
						gameImg[i]= Image.createImage("/"+i+".png");

					if(i<4)
					gicon[i]= Image.createImage("/tar"+i+".png");

					if(i<3)
					 gAmount_Img[i]= Image.createImage("/item"+i+".png");

					blockImg[i] = Image.createImage("/b"+i+".png");
				}
				NetImg=Image.createImage("/net.png");
				SPImg=Image.createImage("/sp.png");
				}catch(Exception e){
					}
	}

	/**
	 * Layout uses a fixed 128x128 size whatever the real canvas size is; some coordinates further
	 * down (176, 185) are absolute.
	 */
	public  int          screenHeight()
	{	return 128; 	}

	public int screenWidth()
	{	return 128;	}

	/**
	 * Writes one int to the store named after param: "0" holds the level, "1" the three item
	 * counts packed as decimal digits. Errors are swallowed, and the store is closed in finally.
	 */
	public void backup(int param)
	{
		try
		{
			recordStore = RecordStore.openRecordStore(Integer.toString(param),true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOut= new DataOutputStream(baos);
			int value=0;
			if(param==0){
				value=level;
			}else if(param==1){
				// Packing example: items 3, 1, 1 become 311; each count stays at 9 or below, so
				// the digits do not overlap.
				value=gAmount[0]*100+gAmount[1]*10+gAmount[2];
			}

			dataOut.writeInt(value);
			byte [] data=baos.toByteArray();

			try
			{
				// The store keeps a single record, so the first save adds it (id 1) and later
				// saves overwrite record 1.
				if(recordStore.getNumRecords() == 0)
					recordStore.addRecord(data,0,data.length);
				else
					recordStore.setRecord(1,data,0,data.length);

			}catch (Exception e){}
		}
		catch(Exception e)
		{}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{}
		}
		System.gc();
	}

	/**
	 * Reverses backup. Store "0" fills savedLevel, not level, and store "1" fills gAmount; an
	 * empty store gives the defaults of level 1 and items 3, 1, 1.
	 */
	public void recover(int param)
	{
		try
		{
			recordStore = RecordStore.openRecordStore(Integer.toString(param),true);
			if(recordStore.getNumRecords() == 0)
			{
				if(param==0){
						savedLevel=1;

				}else if(param==1){
					gAmount[0]=3;
					gAmount[1]=1;
					gAmount[2]=1;
				}
			}else
			{
				try
				{
				ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
				DataInputStream dataIn= new DataInputStream(bais);
				int value=dataIn.readInt();
				if(param==0){
					savedLevel=value;
				}else if(param==1){

					// Unpacking example: 311 gives 311/100 = 3, (311%100)/10 = 1 and 311%10 = 1.
					gAmount[0]=value/100;
					gAmount[1]=(value%100)/10;
					gAmount[2]=value%10;
				}
				}catch(Exception e){}
			}
		}
		catch(Exception e){}
		finally
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch(Exception e)
			{}
		}
		System.gc();
	}

 /**
  * Group 10 holds the play background, item panel and plus sign, group 12 the grid overlay, and
  * group 2 the main menu images. Other group numbers such as 11, 200 or 1002 load nothing.
  */
 public void loadGameImg(int param)
      {
      try
      {
    		if(param==10){
	      background=Image.createImage("/bac.png");
	      inventoryImg=Image.createImage("/inven.png");
	      plus=Image.createImage("/plus.png");
    		}else if(param==12){
        	try{
            	// The overlay follows level%3: remainders 1 and 0 take big.png, 2 takes small.png.
            	// paint draws it only when level%3 is not 0.
            	if(level%3==1||level%3==0)
    	  	  		overlayImg=Image.createImage("/big.png");
    	  		else if(level%3==2)
    	  			overlayImg=Image.createImage("/small.png");

        	}catch(Exception ef){}
    		}
            else if(param==2){
            	mainMenuImg=Image.createImage("/mainmenu.png");
            	menuImg=Image.createImage("/menu.png");
                arrowImg=Image.createImage("/imgjt.png");

                downArr=Image.createImage("/down.png");
            }
      }
        catch (Exception e)
        {}
      System.gc();

}
       /**
        * Drops references by group so System.gc can reclaim the images; group 1 holds the two
        * splash images, and groups 555 and 200 release nothing.
        */
       public void unloadGameImg(int param)
       {

       if(param==10){
 	  	  background=null;
 	  	  inventoryImg=null;
 	  	  plus=null;
       }else if(param==12){
    	   overlayImg=null;
       }else if(param==2){
    	   menuImg=null;
   	       arrowImg=null;
    	   mainMenuImg=null;
      }else if(param==555){

      }else if(param==200){

       }
        else if(param==1){
        	NetImg=null;
           	SPImg=null;

           }
            System.gc();
	   }

     /**
      * Sets up a level for the current level value. Calls come from the loading screen, the
      * level-cleared fade and the game-over confirm.
      */
     public void BinggoStart()
     {	if (runState==0){
    			 // Play images are reloaded only on a normal start (runState 0); the overlay is
    			 // always reloaded because its choice depends on level.
    			 loadGameImg(10);
    			 loadGameImg(11);
     	 }
     	  loadGameImg(12);

     	gridW = 10;
      gridH = 10;

      // Kinds by level: level 1 has 3, levels 2..4 have 4, 5..10 have 5, and 11 and up have 6.
      if(level<2)
      kindCount=3;
      else if(level<5)
      kindCount=4;
      else if(level<11)
      kindCount = 5;
      else kindCount = 6;

      colNum = 10;       // column count
      rowNum = 10;

      // Example: level 3 gives 2500-30 = 2470 frames of time.
      timeCnt=timeMax=2500-level*10;
      bonusPerBlock=11;

      activeItem=0;
      gridY=0;

      colNumX = new int[gridW];
      for(int i = 0; i < gridW; i++)
        colNumX[i] = 5;

      fillGrid();
      xposition=0;
      yposition=0;
      selectLock=0;
      cursorIcon=0;
      // showMode is 1 here, but mode 0 makes the first play frame switch to showMode 0 and play
      // the start caption before input is taken.
      showMode=1;
      mode=0;
      counter = 0;
      // State 10 is play; fillGrid has already dealt a full grid and reset remCnt.
      state=10;
      itemShowType = 0;
      collapseCol = -1;
      yLength=0;
      xLength=0;
     }

      /** Draws an outlined string, ignoring drawing errors. */
      public void drawLabel(String string, int x, int y, int anchor, Graphics g)
      {

       try{
    	   drawOutlinedString(string, x, y, anchor, g);
        }catch (Exception e)
        {}
      }

      /**
       * Draws number with the digit images gameImg[0..9], most significant digit first, 4 px apart;
       * two or more digits start 2 px further left. Only 0..999 fits, since each digit indexes
       * gameImg. Example: 57 gives digits {7, 5}, with 5 at x-2 and 7 at x+2.
       */
      public void drawNumber(Graphics g,int number,int x,int y)
    	{

		int digitCount=0;
    if(number/100>0) digitCount=3;
    else if(number/10>0) digitCount=2;
    else digitCount=1;
    int []digits=new int[digitCount];

    if (digitCount==3)
	{
		digits[2]=number/100;
		digits[1]=number/10%10;
		digits[0]=number%10;
	}
	else if (digitCount==2)
	{
		digits[1]=number/10;
		digits[0]=number%10;
	}
	else if (digitCount==1)
	{
		digits[0]=number;
	}
   for (int i=digitCount;i>0;i--)
					{
					if (number<10)
					{
						g.drawImage(gameImg[digits[i-1]],(digitCount-i)*4+x,y,20);
					}
					else
					{
						g.drawImage(gameImg[digits[i-1]],(digitCount-i)*4+x-2,y,20);
					}
				}
    	}

      /**
       * Four black copies one pixel left, right, up and down, then white on top, give a 1 px
       * outline. The colour stays white afterwards.
       */
      private void drawOutlinedString(String string, int x,int y, int anchor , Graphics g)
      {
        g.setColor(0);
        g.drawString(string, x - 1, y, anchor);
        g.drawString(string, x + 1, y, anchor);
        g.drawString(string, x, y - 1, anchor);
        g.drawString(string, x, y + 1, anchor);

        g.setColor(0xffffff);
        g.drawString(string, x, y, anchor);
      }

     /**
      * Draws the screen for state. In play it also advances removals, gravity, column collapse,
      * the timer and the level-end checks, so the game runs at the repaint rate.
      */
     public void paint(Graphics g)
     {

     if(state==10)
     {
		try {
			g.drawImage(background,0,0,20);
			// The overlay is tiled 9x9 at 20 px steps on levels where level%3 is not 0.
			if ((level%3)!=0)
			{
				for(int i=0;i<9;i++){
					for(int j=0;j<9;j++){
						g.drawImage(overlayImg,i*20,j*20,20);
					}
				}
			}
			if (showMode==1){
			// Each cell is drawn before it changes, so a removed block shows as image 12 for one
			// frame and image 13 for the next, then disappears.
			for (int k=colNum-1;k>-1;k--)
			{
				for(int j=0;j<rowNum;j++)
				{
					int cell=grids[j][k];
					if (cell!=-1)
					g.drawImage(blockImg[cell],k*cellSize+gridX,j*cellSize+gridY,20);
					if (cell==12)
					{
					grids[j][k]=13;
					// Counted at 12 to 13, so each removed cell is counted exactly once.
					remCnt--;

					}
					else if(cell==13)
					{
					grids[j][k]=-1;
					// let the blocks above fall into the gap
					for (int m=gridH-1;m>0;m--)
					{
						// One bottom-up pass pulls each block into the gap below it. Example with
						// rows A, B, empty from the top: m=2 takes B, m=1 takes A, leaving empty,
						// A, B.
						if (grids[m][k]==-1){
						grids[m][k]=grids[m-1][k];
						grids[m-1][k]=-1;}
					}
					// An empty bottom cell means the whole column is empty, so the columns to its
					// right must close the gap. A collapse still moving left of k passes k anyway.
					if (grids[gridH-1][k]==-1)
					{
						if (collapseCol==-1||k<collapseCol)
						collapseCol=k;
						colNumX[k]=0;
						}}
				}

			}
			// Columns collapse one per frame. emptyCols counts the empty columns from collapseCol
			// rightward, and the first non-empty one moves into collapseCol. Example: columns 3 and 4
			// empty, column 5 full gives emptyCols 2, so column 5 moves to 3 and collapseCol becomes 4
			// for the next frame.
			if (collapseCol>-1)
			{
				// 1 counts collapseCol itself; doDrop adds one for each further empty column to
				// its right.
				emptyCols=1;
				// Level completion is checked only here, on a frame with a collapse pending that
				// does not start at the last column.
				if (collapseCol!=gridW-1)
				{
				doDrop(collapseCol+1);
				if (remCnt<1){
					// Example: clearing level 5 with savedLevel 5 gives level 6 > 5, so the level
					// and items are saved. Past level 15 the level is always saved and showType 1
					// adds the all-cleared caption.
					level++;
					recover(0);
						if (level<16)
						{
						  if (level>savedLevel)
						  {
						      this.backup(0);
						      this.backup(1);
						  }
						  showType=0;
						}
						else
						{
						this.backup(0);
						showType=1;
						}
						loadGameImg(200);
						state=200;
						counter=0;
						return;
				}
				}
				// shift the columns on the right into the empty column
				int row=gridH-1;

				// Clamped so a run of empty columns reaching the edge copies from the last column.
				int source=collapseCol+emptyCols;
				if (source>gridW-1)
					source=gridW-1;

				while (row>-1)
				{
					grids[row][collapseCol]=grids[row][source];
					grids[row][source]=-1;
					row--;
				}
				// When collapseCol reaches the last column the collapse ends and is marked -1.
				if (collapseCol<gridW-1)
				collapseCol=collapseCol+1;
				if (collapseCol==gridW-1)
					collapseCol=-1;
			}

			// The cursor image is drawn one pixel up and left of the cell so its frame surrounds
			// it.
			if (cursorIcon>=0&&cursorIcon<4)
			{
				g.drawImage(gicon[cursorIcon],xposition*cellSize-1+gridX,yposition*cellSize+gridY-1,20);
			}
			g.setColor(0x000000);
			g.fillRect(0,185,176,30);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

 		g.setColor(0xffffff);

			g.drawString("菜单", 1, screenHeight()-18, 20);

			g.drawString("暂停", screenWidth()-32, screenHeight()-18, 20);

			// The level is shown as stage and sub-level in threes: level 5 shows 2 and 2, level 7
			// shows 3 and 1.
			drawNumber(g,(level-1)/3+1,57,screenHeight()-18);
			drawNumber(g,(level-1)%3+1,57+10,screenHeight()-18);

			timeCnt=timeCnt-1;
			g.setColor(8111731);   // the color of progress bar
			// Bar width scales 0..89 px: with timeCnt 1235 of timeMax 2470 it is 44 px.
			g.fillRect(15,screenHeight()-18-4,timeCnt*89/timeMax,1);
			g.setColor(29489);
			g.fillRect(15,screenHeight()-18-5,timeCnt*89/timeMax,1);
			// Running out of time sets itemShowType 2, which sends play to the game-over state a
			// few lines below.
			if (timeCnt<0)
			{	itemShowType=2;
				counter=0;
				runState=1;

			}

			// Runs once per level, on its first play frame, to start the start caption.
			if (mode!=2)
			{
			  if (mode==0)
				showMode=0;
			  mode=2;
			  System.gc();
			}
			if (itemShowType>0&&remCnt!=0)
			{
				// Item gain: the icon and plus sign move up 1 px each frame for five frames
				// (100..104), and the frame returns before anything else is drawn.
				if (itemShowType >99)
				{
					g.drawImage(gAmount_Img[itemReceive],88,230-itemShowType, 20);
					g.drawImage(plus,72,232-itemShowType,20);
					itemShowType=itemShowType+1;
					if (itemShowType==105)
						itemShowType=0;
					return;
				}
				// After a plain removal frames 10..14 only count up, giving a short pause.
				if  (itemShowType >9)
				{
					itemShowType=itemShowType+1;
					if (itemShowType ==15 )
					{
						itemShowType=0;
					}
					return;
				}
				// Game over happens only while blocks remain; running stays true so the game-over
				// animation ticks.
				if( itemShowType==2)
				{
					running=true;
					state=300;
					return;
				}
			}
			return;
	}
			// Reached only when showMode is not 1. Labels appear at frames 3 and 7 (one restart
			// label at frame 3 when runState is 1), and at frame 11 play resumes with showMode 1
			// and runState 0.
			if (showMode==0)
			{
			counter++;
				if (runState!=1)
				{
					if(counter==3)
					drawLabel("开始", 78, 73, 17,g);
					if(counter==7)
					drawLabel("开始", 98, 93, 17,g);
				}
				else if (counter ==3)
					drawLabel("重新开始t", 88, 77, 17,g);
				if(counter==11)
				{
				runState=0;
				System.gc();
				showMode=1;
				return;
				}
		}
		return;
	}
	 catch (Exception e)
      {e.printStackTrace();
        return;
      }
     }
   else if(state==2)
     {

       try{
       g.drawImage(mainMenuImg,0,0,20);
       	}catch(Exception e){}

    	  // tick counts counter up every frame in state 2, so the side arrows blink on odd frames.
    	  if(counter%2==1)
    	  {
    	  g.setClip(28,menuY,8,13);
           g.drawImage(arrowImg,28,menuY,20);
           g.setClip(95,menuY,8,13);
           g.drawImage(arrowImg,87,menuY,20);
          g.setClip(0,0,screenWidth(),screenHeight());
    	  }
          // menuImg is a strip of 13 px entries. The clip shows a 53x13 window at menuY and the image
          // offset picks entry no; entry 4 depends on toggle.
          switch(no) {
            case 0:
                g.setClip(screenWidth() /2-menuImg.getWidth()/2,menuY, 53,13);
                g.drawImage(menuImg, 64 , menuY,17 );
                 g.setClip(0,0,screenWidth(),screenHeight());
                break;
            case 1:
                g.setClip(screenWidth() /2-menuImg.getWidth()/2,menuY, 53,13);
                g.drawImage(menuImg, 64, menuY-91,17);
                g.setClip(0,0,screenWidth(),screenHeight());
                break;
            case 2:
            	  g.setClip(screenWidth() /2-menuImg.getWidth()/2,menuY, 53,13);
                g.drawImage(menuImg, 64, menuY-13,17);
               g.setClip(0,0,screenWidth(),screenHeight());

                break;
             case 3:
            	   g.setClip(screenWidth() /2-menuImg.getWidth()/2,menuY, 53,13);
                   g.drawImage(menuImg,64, menuY-26,17);
                  g.setClip(0,0,screenWidth(),screenHeight());

                break;
             case 4:
            	 g.setClip(screenWidth() /2-menuImg.getWidth()/2,menuY, 53,13);
                   // Entry 4 draws one of two strip rows by toggle, so its label shows the current
                   // setting.
                   if(toggle>0)
                   g.drawImage(menuImg,64, menuY-39,17);
                   else
                	   g.drawImage(menuImg,64, menuY-52,17);

                  g.setClip(0,0,screenWidth(),screenHeight());
                break;
             case 5:
            	     g.setClip(screenWidth() /2-menuImg.getWidth()/2,menuY, 53,13);
                   g.drawImage(menuImg,64, menuY-65,17);
                  g.setClip(0,0,screenWidth(),screenHeight());
                break;
             case 6:
            	 g.setClip(screenWidth() /2-menuImg.getWidth()/2,menuY, 53,13);
                   g.drawImage(menuImg, 64, menuY-78,17);
                 g.setClip(0,0,screenWidth(),screenHeight());
                break;
              default:
                break;
          }

    }
   else if(state==110)
   {
	   g.setColor(29,151,252);
	   g.fillRect(0,0,screenWidth(),screenHeight());
	   g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
 		g.setColor(0xffffff);
 	 	// The clip keeps text out of the bottom 30 px bar; textY scrolls the text in 18 px lines.
 	 	g.setClip(0,0,screenWidth(),screenHeight()-30);
 		g.drawString("游戏帮助",screenWidth()/2,textY,17);
 		g.drawString("这是一款益智类游",screenWidth()/2,textY+18,17);
 		g.drawString("戏。你需要将相同",screenWidth()/2,textY+36,17);
 		g.drawString("的图案连在一块儿，",screenWidth()/2,textY+54,17);
 		g.drawString("然后选择它们就可",screenWidth()/2,textY+72,17);
 		g.drawString("以将它们消掉。消",screenWidth()/2,textY+90,17);
 		g.drawString("掉它们之前尽量考",screenWidth()/2,textY+108,17);
 		g.drawString("虑消掉之后的布局，",screenWidth()/2,textY+126,17);
 		g.drawString("这样有利于过关或",screenWidth()/2,textY+144,17);
 		g.drawString("形成连锁反应。游",screenWidth()/2,textY+162,17);
 		g.drawString("戏中一次消掉的相",screenWidth()/2,textY+180,17);
 		g.drawString("同图案越多，就越",screenWidth()/2,textY+198,17);
 		g.drawString("容易得到帮助道具，",screenWidth()/2,textY+216,17);
 		g.drawString("每种道具作用不同，",screenWidth()/2,textY+234,17);
 		g.drawString("使用它们能帮助你",screenWidth()/2,textY+252,17);
 		g.drawString("顺利过关！那么加",screenWidth()/2,textY+270,17);
 		g.drawString("油吧，期待你的完",screenWidth()/2,textY+288,17);
 		g.drawString("美表现！",screenWidth()/2,textY+306,17);

 			g.setClip(0,0,screenWidth(),screenHeight());
 		g.drawImage(downArr,screenWidth()/2-8,screenHeight()-18,0);
 		 		g.setClip(0,0,screenWidth(),screenHeight());
 		 		g.drawString("更多", 1, screenHeight()-18, 20);
 		 		g.drawString("返回",screenWidth()-32, screenHeight()-18, 20);
   }
   else if(state==111){
	   g.setColor(29,151,252);
	   g.fillRect(0,0,screenWidth(),screenHeight());
	   g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
 		g.setColor(0xffffff);
 	 	g.setClip(0,0,screenWidth(),screenHeight()-30);
 		 		g.drawString("按键提示",screenWidth()/2,textY,17);
 		 		g.drawString("'2'或'上键：上",screenWidth()/2,textY+18,17);
 		 		g.drawString("'4'或'左键：左",screenWidth()/2,textY+36,17);
 		 		g.drawString("'6'或'右键：右",screenWidth()/2,textY+54,17);
 		 		g.drawString("'8'或'下键：下",screenWidth()/2,textY+72,17);
 		 		g.drawString("'5'键：确定",screenWidth()/2,textY+90,17);

 		 		g.drawString("'#'键：确定",screenWidth()/2,textY+108,17);
 		 		g.drawString("左键：菜单",screenWidth()/2,textY+126,17);

 		 		g.drawString("右键：暂停",screenWidth()/2,textY+144,17);
 			g.setClip(0,0,screenWidth(),screenHeight());
 		g.drawImage(downArr,screenWidth()/2-8,screenHeight()-18,0);
 		 		g.setClip(0,0,screenWidth(),screenHeight());
 		 		g.drawString("返回",screenWidth()-32, screenHeight()-18, 20);

   }
   else if(state==120)
   {
	   g.setColor(29,151,252);
	   g.fillRect(0,0,screenWidth(),screenHeight());

		g.setColor(0xffffff);
	 	 	g.setClip(0,0,screenWidth(),screenHeight()-30);

	 		 		g.drawString("关于游戏",screenWidth()/2,textY,17);
	 		 		g.drawString("示例软件版权所有",screenWidth()/2,textY+18,17);
	 		 		g.drawString("客服电话：",screenWidth()/2,textY+36,17);
	 		 		g.drawString("8005550100",screenWidth()/2,textY+54,17);
	 		 		g.drawString("010-55501234",screenWidth()/2,textY+72,17);
	 		 		g.drawString("客服邮箱：",screenWidth()/2,textY+90,17);
	 		 	g.drawString("service@vendor.example",screenWidth()/2,textY+108,17);
	 		 	g.drawString("更多详情请访问：",screenWidth()/2,textY+126,17);
	 		 	g.drawString("www.vendor.example",screenWidth()/2,textY+144,17);
	 		g.setClip(0,0,screenWidth(),screenHeight());
	 		g.drawImage(downArr,screenWidth()/2-8,screenHeight()-18,0);

	 		g.setClip(0,0,screenWidth(),screenHeight());
	 		g.drawString("返回",screenWidth()-32, screenHeight()-18, 20);
   }
   else if(state==140)
   {
	   g.setColor(29,151,252);
	   // Pause draws only a small box and a bottom bar over whatever the last play frame left on
	   // screen.
	   g.fillRect(screenWidth()/2-30, screenHeight()/2-10,60,20);
	    g.setColor(0xffffff);
		g.drawString("暂停", screenWidth()/2, screenHeight()/2-10+2, 17);
		g.setColor(29,151,252);
		   g.fillRect(0,screenHeight()-20,screenWidth(),30);
		   g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

	 		g.setColor(0xffffff);

	 		 		g.drawString("返回游戏", screenWidth()-64, screenHeight()-18, 20);
	 				drawNumber(g,(level-1)/3+1,57,175);
 		drawNumber(g,(level-1)%3+1,57+10,175);

   }
   else if(state==100){
	   g.setColor(0);
	   g.fillRect(0,197,176,11);
   }
   else if(state==20){

	   g.setColor(0);
	   g.fillRect(39,44,50,16);

	   g.setColor(0xFFFF00);
	   // Each item slot is 17 px wide, so the yellow highlight moves 17 px per no.
	   g.fillRect(39+no*17,44,16,16);
    	try{
  g.drawImage(inventoryImg,screenWidth()/2,screenHeight()/2-20, 17);
}catch(Exception e){System.out.println(" erro at 20!"+e);}
	drawNumber(g,gAmount[0],47,68);
	drawNumber(g,gAmount[1],47+17,68);
	drawNumber(g,gAmount[2],47+17*2,68);

	g.setColor(29,151,252);
	   g.fillRect(0,screenHeight()-20,screenWidth(),20);
	   g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

 		g.setColor(0xffffff);

 		 		g.drawString("确定", 1, screenHeight()-18, 20);

   drawNumber(g,(level-1)/3+1,57,175);
	drawNumber(g,(level-1)%3+1,57+10,175);
   }
   else if(state==555){
	   if (resetFlag!=0){
		resetFlag=0;
	}
	   g.setColor(0);
	   g.fillRect(0,185,176,13);
	  drawNumber(g,no,57,175);
		drawNumber(g,pageCount,57+10,175);
      }
   else if(state==200)
   {	if (counter<16){
		g.drawImage(background,0,0,20);
		// Level-cleared animation: frames 0..9 slide the captions in 12 px per frame, frames
		// 10..14 hold them, 16 shows the prompt, 17 waits for a key, and from 18 black squares
		// grow until BinggoStart at 30.
		if((level)%3!=0){
			for(int i=0;i<9;i++){
				for(int j=0;j<9;j++){
					g.drawImage(overlayImg,i*20,j*20,20);
				}
			}
		}
		if(counter<10)
		{
			if(showType==1)
			drawOutlinedString("全部", counter*12-50, 55, 20, g);
			drawOutlinedString("清空", counter*12-17, 80, 20, g);
			drawOutlinedString("关卡", counter*12-76, 78, 20, g);

		}
		else if(counter<15)
		{
			if(showType==1)
				drawOutlinedString("全部", 58, 55, 20, g);
			drawOutlinedString("清空", 91, 80, 20, g);
			drawOutlinedString("关卡", 32, 78, 20, g);
		}
		counter++;
	}
	else if(counter==16){

		// Counter stops at 17 because no branch handles 17; keyPressed moves it to 18 on confirm.
		unloadGameImg(200);
		unloadGameImg(12);
		g.setColor(0);
		g.fillRect(0,187,176,30);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
 		g.setColor(0xffffff);

 		drawOutlinedString("进入下一关",screenWidth()/2,screenHeight()/2,17,g);
 		g.drawString("确定", 1, screenHeight()-18, 20);
counter++;
	}else
	if(counter>17){
		g.setColor(0);
		for(int i=0;i<18;i++){
			for(int j=0;j<21;j++)
			g.fillRect(i*10,j*10,counter-18,counter-18);
		}
		counter++;
		if(counter==30)
			BinggoStart();
	}
	  }
   else if(state==300)
   {
	  // One row per frame: empty cells of row counter are filled with block image 14; the labels
	  // follow at gridH+2 and gridH+10, and the prompt at gridH+11.
	  if(counter<gridH){
		  for(int i=0;i<gridW;i++)
		  {if(grids[counter][i]==-1)
			  g.drawImage(blockImg[14],i*cellSize+gridX,counter*cellSize+gridY,20);
		}
	  }
	  else if(counter==gridH+2) drawLabel("游戏", 36, 79, 20, g);
	  else if(counter==gridH+10) drawLabel("结束", 91, 79, 20, g);
	  else if(counter==gridH+11){
		  g.setColor(0);
		  g.fillRect(0,185,176,30);
		  g.setColor(0xffffff);
		  g.drawString("确定", 1, screenHeight()-18, 20);
	  }
 	// keyPressed accepts the confirm only once counter passes gridH+11.
 	counter++;
      }
   else if(state==-2)
    {
    }
    else if(state!=-3)
    {
    if(state==1)
    {g.setColor(255,255,255);
    g.fillRect(0,0,screenWidth(),screenHeight());
    g.drawImage(SPImg,0,0, 20);
    }    else if(state==123)
    {

       g.drawImage(mainMenuImg,0,0,20);

       g.setColor(0);
   	g.fillRect(0,197,176,11);

   }
    else if(state==0)
    {

        g.drawImage(NetImg,0,0,20);

    }
    else if(state==1000)
    {
    	drawLabel("载入中。。。", 88, 91, 3, g);

    	// The loading label is drawn at least once before the level is built: the menu sets
    	// itemShowType 1000, this moves to 1001, and the next paint calls BinggoStart.
    	if (itemShowType ==1000){
    			state = 1001;
    	}
    }else if(state==1001)
    {
    	BinggoStart();
    }
    }
   	}

	/**
	 * Flood fill from (x,y) over orthogonal neighbours equal to n, marking them n+6. markedCount grows
	 * once per newly marked neighbour, and the caller adds 1 for the start cell. The start cell is
	 * marked only when at least one neighbour matches. A marked cell no longer equals n, which is
	 * what ends the recursion. n must be 0..5; -1 marks nothing. Recursion depth can reach the
	 * number of cells.
	 */
	public void count(int x ,int y,int n)
	{	if (n==-1)
			return;
		//左
		if (x!=0&&(n==grids[y][x-1]))
		{
			grids[y][x-1]=n+6;
			grids[y][x]=n+6;
			markedCount++;
			count(x-1, y, n);
		}
		//右
		if (x!=gridW-1&&(n==grids[y][x+1]))
		{
			grids[y][x+1]=n+6;
			grids[y][x]=n+6;
			markedCount++;
			count(x+1, y, n);
		}
		//上
		if (y!=0&&(n==grids[y-1][x]))
		{
			grids[y-1][x]=n+6;
			grids[y][x]=n+6;
			markedCount++;
			count(x, y-1, n);
		}
		//下
		if (y!=gridH-1&&(n==grids[y+1][x]))
		{
			grids[y+1][x]=n+6;
			grids[y][x]=n+6;
			markedCount++;
			count(x, y+1, n);
		}
	}

	/*判断掉落*/
	public void doDrop(int column)
	{
	 // Counts empty columns from column rightward into emptyCols. After gravity a column is empty
	 // exactly when its bottom cell is -1. Example: columns 4 and 5 empty, 6 filled gives two
	 // additions.
	 try
	 {
		if (grids[gridH-1][column]==-1)
		{
			emptyCols++;
			if (column<gridW-1)
			doDrop(column+1);      	     //右边的列也是空的，则继续累加
		}
	 }
	 catch(Exception e){}
	}

	  /**
	   * Fills every cell with a kind in 0..kindCount-1 and resets remCnt to all cells.
	   */
	  void fillGrid()
	  {
	    	grids = new int[gridH][gridW];
	    	remCnt=gridH*gridW;
	    	for (int i=0;i<gridH;i++)
	    	{
	    		for (int j=0;j<gridW;j++)
	    		{
	    			grids[i][j]  = nextRandom(kindCount);
	   			}
	    	}
	  }

    /**
     * fromGame true adds entry 6. The play images are released here, so entry 6 reloads them.
     */
    public void showMenu(boolean fromGame,int menuNo)
    {
    	this.fromGame=fromGame;
      this.no=menuNo;
    unloadGameImg(10);
    unloadGameImg(11);
    unloadGameImg(12);
    loadGameImg(2);
	counter=0;
      state=2;
      recover(0);
      showType=0;

      running=true;
    }

     /**
      * Java % keeps the dividend's sign, so the result is in -(a-1)..a-1.
      */
     public int randomInt(int a)
    {
        return random.nextInt() % a;
    }

    public int nextRandom(int max)
    {
      int randomInt = random.nextInt() % max;
      // Folding negatives gives 0..max-1; example: -7 % 3 is -1, which becomes 1.
      if(randomInt<0)
    	randomInt=0-randomInt;
      return randomInt;
    }

    public void hideNotify(){
    }

    /**
     * @param int keyCode
     */
    public void keyPressed(int keyCode)
   {

      // Key codes -1..-4 are the arrows, -5 select, -6 and -7 the left and right soft keys; digits
      // are their characters. One press can pass through two separate if chains below.
      if(state==10)
    {
    	if(showMode==1)
    {

      // Movement is blocked while a selection waits for confirmation.
      if((keyCode==-1||keyCode=='2')&&selectLock==0)
      {
        if(yposition>0)
        {
          yposition -=1;
        }
      }
      else if((keyCode==-2||keyCode=='8')&&selectLock==0)
      {
        // The item size bounds the cursor: with a 2x2 item (yLength 1) yposition stops at gridH-2
        // = 8.
        if(yposition+yLength<gridH-1)
        {
          yposition =yposition+1;
        }
      }
      else if((keyCode==-3||keyCode=='4')&&selectLock==0)
      {
        if(xposition>0)
        {
          xposition -=1;
        }
      }
      else if((keyCode==-4||keyCode=='6')&&selectLock==0)
      {
        if(xposition + xLength < gridW-1)
        {
          xposition+=1;
        }
      }
      else if(keyCode==-5||keyCode == '5')
      {
    	  // Fire takes two presses. The first press marks cells and sets selectLock; the second
    	  // turns the marks into 12 so they are removed. Without an item a lone block (markedCount 1)
    	  // never locks, so it cannot be removed.
    	  if(selectLock==0)  {
        markedCount=0;

         // An empty cell (-1) passes the <6 test, but count returns at once, so markedCount stays
         // 1 and nothing locks.
         if( activeItem==0&&(grids[yposition][xposition]<6))
         {
           count(xposition,yposition,grids[yposition][xposition]);
           markedCount++;
           if(markedCount>1)
           selectLock=1;
         }
         else
         {
        	 // The single-block item marks any non-empty cell, even one with no matching
        	 // neighbour.
        	 if(activeItem==1)
        	 {
        		 if (grids[yposition][xposition]>-1)
        		 {
        			 grids[yposition][xposition]=grids[yposition][xposition]+6;
        			 markedCount=1;
        		 }
        	 }
        	 else if(activeItem>1)
        	 {
					// mark every block covered by the item
					for (int yy=yposition; yy<yposition+yLength+1;yy++){

						// markedCount counts only the non-empty cells in the area; an area with
						// none returns without locking.
						for (int xx=xposition; xx<xposition+xLength+1;xx++){
							if (grids[yy][xx]>-1)
							{
								grids[yy][xx]=grids[yy][xx]+6;
								markedCount++;
							}
						}

				}
        	 }

      	 if(markedCount==0)
         {
         return;
         }
         selectLock=1;
         }
         }
         else if (markedCount>0)
         {
				 // Confirm: every marked cell (6..11) becomes 12, and paint then removes it over
				 // the next frames.
				 for (int i=0; i<gridH;i++){
						for (int j=0; j<gridW;j++){
							if (grids[i][j]>5&&grids[i][j]<12)
								grids[i][j]=12;
						}
	       	}
	       selectLock=0;
	       cursorIcon=0;
	       yLength=0;
	       xLength=0;
	       activeItem=0;

	       // Example: removing 10 blocks adds 110 frames, capped at timeMax.
	       timeCnt=timeCnt+markedCount*bonusPerBlock;
	       if(timeCnt > timeMax)
	         timeCnt = timeMax;

	       itemShowType=10;

	       // Rewards use pick 0 or 1. More than 8 blocks gives item slot pick+1; 6..8 blocks gives
	       // slot 0 only when pick is 1. Counts stop at 9.
	       int pick=nextRandom(2);

	            if(randomInt(2)!=-1)
	          {
	                if(markedCount>8)
	                {
	                      itemReceive=pick+1;
	                      itemShowType=100;
	                      if(gAmount[itemReceive]<9)
	                    	  gAmount[itemReceive]+=1;
	                }
	                else if(markedCount>5&&pick!=0)
	                {
	                            if(pick==1)
	                                  itemReceive=0;
	                            else
	                                  itemReceive=1;
	                            if(gAmount[itemReceive]<9)
	                            gAmount[itemReceive]+=1;
	                            itemShowType=100;
	                }
	          }
	          else
	          {
	                itemReceive=0;
	          }
      		 }
      }
      else if (keyCode == -8) {
			// -8 clears the marks and gives back an unused item.
			clearSelection();
		} else if (keyCode == -6) {
			showMenu(true,6);
			// showMenu has already set state 2, and the second if chain below tests state again,
			// so the key is blanked to keep the menu branch from acting on this press too.
			keyCode=-100;
		} else if (keyCode == -7) {
			running=true;
			// Blanked for the same reason: otherwise the state 140 branch below would read -7 and
			// unpause at once.
			keyCode=-100;
			state = 140;
		}else if (keyCode == '#')
		{
			clearSelection();
			// The item picker ticks no frames; keyPressed repaints it after each key.
			running=false;
			state=20;
			no=0;
			repaint();
		}
    }
     }
    else if (state==110)
    {
    	if (keyCode == -7)
        {
        	keyCode=-100;
        	showMenu(false,2);
        }
    	else  if (keyCode == -6)
        {
        	textY=10;
        	state=111;
        }else if(keyCode==-1){
			// Help scrolling: from 10 in 18 px steps, the lower check lets textY reach 10-18*13 =
			// -224 on page 1.
			if(textY<10)
				textY+=18;
		}else if(keyCode==-2){
			if(textY>-220)
			textY-=18;
		}

    }
    else if (state==111)
    {
    	if (keyCode == -7)
        {

        	textY=10;
        	state=110;
        }
    	else if(keyCode==-1){
			if(textY<10)
				textY+=18;
		}else if(keyCode==-2){
			// Here and on the about page the lower stop is exactly -80, five steps down from 10.
			if(textY>-80)
			textY-=18;
		}
    	keyCode=-100;
    }

    // A separate chain from the one above, so it also sees states that the first chain set during
    // this press.
    if (state==120)
    {
    	if (keyCode == -7)
        {
        	keyCode=-100;
        	showMenu(false,3);
        }
    	else if(keyCode==-1){
			if(textY<10)
				textY+=18;
		}else if(keyCode==-2){
			if(textY>-80)
			textY-=18;
		}

    }
    else if (state==140)
    {
    	if (keyCode == -7)
        {
        	running=true;
            state=10;
        }
    }
    else if (state==2)
    {   	int total;
		// The last entry is 6 (return to game) only when the menu came from play.
		if (fromGame)
		{
			total=6;
		}
		else
		{
			total=5;
		}
        if (keyCode == -3||keyCode=='4')
        {
            if (no>0)
            {
                no--;
                    // Arrow movement skips entry 4 both ways and wraps: left from 0 goes to total,
                    // right from total goes to 0.
                    if (no==4)
                        no--;
            }
            else no=total;
        }
        else if (keyCode == -4||keyCode=='6')
        {
            if (no<total)
            {
                no++;
                 if (no==4)
                     no++;

            }

            else no=0;
        }
        if (keyCode == -5||keyCode == -6||keyCode == '5')
        {
        if (no<2)  /*Play*/
        {
			freshLaunch=false;
			// Entry 0 starts over at level 1 with items 3, 1, 1; entry 1 continues from the saved
			// level and items.
			if (no==0)
			{
                	level = 1;
					gAmount[0]=3;
					gAmount[1]=1;
					gAmount[2]=1;
            }
			else {
            	recover(0);
				recover(1);
				// 16 is saved after all 15 levels are cleared, so continuing replays level 15.
				if (savedLevel == 16) {
					savedLevel = 15;
					level = 15;
				} else
					level = savedLevel;
			}
			unloadGameImg(2);
			runState = 0;
			// The level is built later by paint through states 1000 and 1001, not here.
			itemShowType = 1000;
            state=1000;

            running=true;
            }
	// Entry 5 exits, 2 and 3 open help and about, 4 flips toggle, and 6 reloads the play images
	// and resumes.
	if (no==5) /*exit*/
	{
			running=false;
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
			return;
	}

	if (no>1&&no<4)
	{
		running=true;
		textY=10;
	 	if(no==2)
	 		state=110;
	 	else
	 		state=120;

	}
	if (no==4)
	{
		if(toggle>0)
			toggle=-1;
		else
			toggle=1;

	}

	if(no==6)
	{

		loadGameImg(10);
		loadGameImg(11);
		loadGameImg(12);

		unloadGameImg(2);
		state = 10;
	}
	}
        // The right soft key also clears showType and resets the selection to entry 0.
        if (showType==1&&keyCode == -7)
        {
			showType=0;
			no=0;
		}
		repaint();
	}

	else if(state==100)
	{
		// The in-game menu has entries 1..6 and wraps in both directions.
		if(keyCode==-1){
			if(no==1)
				no=6;
			else
				no--;
		}
		if(keyCode==-2){
			if(no==6)
				no=1;
			else
				no++;
		}

		// Entry 4 sets toggle from left and right rather than flipping it.
		if(no==4){
			if(keyCode==-3)
				toggle=1;
			if(keyCode==-4)
				toggle=-1;
		}

		// Keys '1'..'6' choose entry keyCode-KEY_NUM0 directly.
		if (keyCode == -7||keyCode == -5||keyCode == '#'||(keyCode>KEY_NUM0&&keyCode<KEY_NUM7)){
			// Digits '1'..'6' select entry keyCode-KEY_NUM0 directly; '#' and the negative codes
			// keep the current no.
			if(keyCode>KEY_NUM0)
				no = keyCode - KEY_NUM0;
			if(no==4){
				return;
			}
			// Entry 5 opens the main menu, 2 restarts through the game-over path with runState 1,
			// 6 exits, 1 resumes, and 3 moves to state -2 with mode 100.
			if(no==5){
				showMenu(true,6);
				return;
			}
			if(no==2){
				state = 10;
				itemShowType=2;
				counter=0;
				runState=1;
				running=true;
				System.gc();
			}
			if(no==6){
					midlet.destroyApp(true);
					midlet.notifyDestroyed();
				return;
			}
			if(no==1){
				state = 10;
				running=true;
				System.gc();
			}
			if(no==3){
				mode=100;
				counter=-1;

				state=-2;
				loadGameImg(1002);
			}
		}

		// -8 resumes play.
		if(keyCode == -8)
		{
		state=10;
		running=true;

		System.gc();
		}

  		repaint();
    }
    else if (state==20)
    {
    	if (keyCode == -5||keyCode == -6||keyCode == -8||keyCode == '5')
    	{
    		// With a count of 0 nothing is used, but the press still returns to play.
    		if(gAmount[no]>0)
    		{
    			if (no==2)
    			{
    				// The 2x2 item needs one free row and column past the cursor, so the cursor is
    				// pulled in from the last row or column.
    				if (yposition==gridH-1)
    					yposition--;
    				if (xposition==gridW-1)
    					xposition--;
	    			xLength=1;
	    			yLength=1;
    			}
	    		else if (no==1)
	    		{	if (xposition>gridW-3)
	    				xposition=gridW-3;
	    			// The row item spans three columns, so xposition is held at gridW-3 = 7 or
	    			// less.
	    			xLength=2;
	    			yLength=0;
	    		}
    			gAmount[no]-=1;
    			activeItem =cursorIcon=no+1;
    		}
    		// -8 passes the same branch, but clearSelection then gives the item back and resets
    		// the cursor, so it leaves with no item active.
    		if (keyCode == -8)
    		{
    			clearSelection();
    		}
    		state=10;
    		running=true;
    		return;
    	}
    	else if (keyCode==-3||keyCode=='4')
    	{
    		if (no!=0)
    		{
    			no--;

    		}
    		else no=2;
    	}
    	else if (keyCode==-4||keyCode=='6')
    	{
    		if (no!=2)
    		{
    			no++;
    		}
    		else no=0;
    	}

    	repaint();
    }
    else if (state==555)
    {

 	   // Pages run 1..pageCount and wrap; -6 returns to the main menu.
 	   if (keyCode == -3)
 	   if (no != 1) {
 	      	no = no - 1;
 	    } else {
 	      no = pageCount;
 	    }

 	    if (keyCode == -4) {
 	      if (no != pageCount) {
 	       no = no + 1;
 	      } else {
 	       no = 1;

 	      }
 	    }
 	    if (keyCode == -6) {
 	    	no=0;
 	    	unloadGameImg(555);
			loadGameImg(2);
 	    	state=2;

	    }
 	   repaint();
  }else if (state<0)
  {
	  if (keyCode==-5||keyCode == -7 ){
		  unloadGameImg(1003);
		  // mode 100 means the in-game menu opened this screen, so it returns to play; otherwise
		  // to the main menu.
		  if(mode!=100){
			  state=2;
			  counter=0;
			  repaint();
		  }else{
			  state = 10;
			  running=true;
		  }
		  return;
	  }

	  // State -3 has two rows (mode 0 and 1); left and right set toggle in row 0 and direction in
	  // row 1.
	  if(state==-3){
		 if (keyCode==-1) {
			  if(mode>0)
				  mode-=1;
			  else
				  mode=1;
			  }
			  if (keyCode==-2) {
				  if(mode<1)
					  mode+=1;
				  else
					  mode=0;
			  }
			if(mode==0)
			  {
			  if (keyCode==-3)
			  toggle=1;
			  if (keyCode==-4)
			  toggle=-1;
			  }
			if(mode==1)
			  {
			  if (keyCode==-3)
			  direction=1;
			  if (keyCode==-4)
			  direction=-1;
			  }

	  }
	  // State -2 cycles subIndex through 0..3.
	  if(state==-2)
	  {
		  if (keyCode==-3)
		  if(subIndex!=0)
			  subIndex-=1;
		  else subIndex=3;

		  if (keyCode==-4)
			  if(subIndex!=3)
				  subIndex+=1;
			  else subIndex=0;
	  }

	  repaint();
  	}
  else if(state==200)
  {

	  // Only the waiting frame 17 accepts input. showType 0 starts the fade to the next level;
	  // showType 1 (all levels cleared) returns to the main menu.
	  if(counter==17){
		  if ( keyCode==-5||keyCode == -6 ||keyCode == '5')
		  {
			  // Setting counter to 18 skips the waiting frame and starts the growing squares.
			  if(showType==0){
				  runState=2;
				  counter=18;
			  }
			  else{
				  showMenu(false,0);
			  }
		  }
	  }

  }
  else if(state==300)
  {
	  if (keyCode==-5||keyCode == -6 ||keyCode == '5')
	  {
		  // Restart replays the same level, because level is unchanged on game over.
		  if(counter>gridH+11)
		  if(runState==1)
		  {
			  BinggoStart();
		  }
		  else if(runState==-1)
			  runState=-3333;
	  }

  }else if(state==123)
  {
	  // Input is ignored for the first 10 counted ticks of this state.
	  if(counter>10){
	  	if(keyCode== -6 ||keyCode == -7){
	  		if(keyCode== -6 )
				  showType=0;
			  else
				  showType=1;
			  running=false;
			  loadGameImg(2);
			  state=2;
			  recover(0);
			  no=0;
			  counter=0;
	  	}

	  }
  }

}

    /* Undo the current selection and give back an unused item */
    public void clearSelection()
    {
		// Only marks 6..11 go back to their kinds; cells already at 12 or 13 keep being removed.
		for (int i=0; i<gridH;i++){
				for (int j=0; j<gridW;j++){
					if (grids[i][j]>5&&grids[i][j]<12)
						grids[i][j]=grids[i][j]-6;
				}
			}

			// Refunds the item into slot activeItem-1, its slot in gAmount.
			if (activeItem>0)
			{
				gAmount[activeItem-1]++;
				activeItem=0;
				cursorIcon=0;
				yLength=0;
				xLength=0;
			}
			selectLock=0;
    }

	public  void tick()
    {
		// Splash timing: about 51 ticks of at least 45 ms each on the first screen, the same on
		// the second, then the main menu.
		if(state==0){
			counter++;
			if(counter>50){
				counter=0;
				state=1;
			}
			try
			{
			  Thread.sleep(sleepMillis);
			}catch (Exception e)
			{}
			this.repaint();
			serviceRepaints();
        }else if(state==1){
            // counter carries over from 0, set when state 0 ended, and showMenu resets it when it
            // opens the main menu.
            counter++;
            if(counter>50){
				unloadGameImg(1);
                recover(0);

                showMenu(false,0);

            }
            try
            {
                  Thread.sleep(sleepMillis);
            }catch (Exception e)
            {}
            this.repaint();
			serviceRepaints();

        }else if(state==2)
		{
            // Wraps at 1000 so the blink counter stays bounded.
            if (counter==1000)
               counter=0;
            else
                counter++;
            try
            {
              Thread.sleep(sleepMillis);
            }catch (Exception e)
            {}
        	this.repaint();
			serviceRepaints();
        }
		else if(state==10)
		{
           try
            {
              Thread.sleep(sleepMillis);
            }catch (Exception e)
            {}
		   this.repaint();
		   serviceRepaints();
		}
		else if(state==140)
		{
           	try
            {
              Thread.sleep(sleepMillis);
            }catch (Exception e)
            {}
		   this.repaint();
		   serviceRepaints();
		}
		else if(state==300)
		{
           try
            {
              Thread.sleep(sleepMillis);
            }catch (Exception e)
            {}
		   this.repaint();
		   serviceRepaints();
		}
		else if (state==123) {
			// A negative counter pauses this state's animation without stopping the loop.
			if(counter>-1){

				try
		        {
		          Thread.sleep(60);
		        }catch (Exception e)
		        {}

				counter++;
	        	this.repaint();
				serviceRepaints();
			}

		}else
		{
		    try
		    {
		      Thread.sleep(sleepMillis);
		    }catch (Exception e)
		    {}
		 this.repaint();
		  serviceRepaints();
		}
    }

    public void run()
    {
        // The loop never exits; clearing running only makes it idle between 100 ms sleeps.
        while(true)
        {
            if (running)
            tick();
            else
                try
                {
                  Thread.sleep(100);
                }catch (Exception e)
                {}
        }
    }
}
