/*
 * Runs a snake game as a MIDlet, showing a character grid as the text rows of a Form. startApp
 * fills the grid with background, places a two-segment snake and the food, shows the form and
 * starts the game thread. Each second, run moves the head one cell in the current direction and
 * ends the game if the head leaves the grid or lands on a snake cell. On food the snake grows;
 * otherwise the oldest segment moves to the head. commandAction turns the direction, and it and
 * the head step both lock on this, so the direction pair is read consistently.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener, Runnable {
    
    /**
     * Segment that becomes the new head on a step without food; set in run.
     */
    SnakeElem tail;
    EatElem eatElem;
    Random rnd = new Random();
    public Thread gameCycle = new Thread(this);
    public Display display = Display.getDisplay(this);
    //кнопки..........................................................
    Command left = new Command("<<", Command.OK, 0);
    Command right = new Command(">>", Command.BACK, 0);
    //окно................
    public Form gameForm = new Form(null);
    /**
     * Grid characters for a snake segment, food and empty background; gameArea cells hold only
     * these.
     */
    public static final char snakeElem = '©';
    public static final char eat = 'O';
    public static final char fon = '%';
    public Font font = Font.getDefaultFont();
    public int wSnakeElem = font.charWidth(snakeElem);
    public int wEat = font.charWidth(eat);
    public int hElem = font.getHeight();
    public int h = gameForm.getHeight();
    public int w = gameForm.getWidth();
    /**
     * Number of columns that fit the form width, minus one; a 240-pixel form with 12-pixel glyphs
     * gives 20 - 1 = 19.
     */
    public int inRow = (w / wSnakeElem) - 1;
    /**
     * Half the number of text lines that fit the form height, so a 300-pixel form with 15-pixel
     * lines gives 20 / 2 = 10 rows.
     */
    public int inColumn = (h / hElem) / 2;
    /**
     * Indexed [y][x], rows first; x must stay below inRow and y below inColumn.
     */
    public char[][] gameArea = new char[inColumn][inRow];
    /**
     * Snake segments; the element at vectorPos is the tail, and walking forward from it wraps
     * around the vector.
     */
    public Vector v = new Vector();
    //координаты...............................
    public int beginX = 1;
    public int beginY = 0;
    public int endX = 0;
    public int endY = 0;
    public int directX = 1;
    public int directY = 0;
    /**
     * Index in v of the segment moved next; it cycles through 0 to snakeKollElem - 1.
     */
    public int vectorPos = 0;
    /**
     * Segment count, raised by run each time a segment is added to v.
     */
    public int snakeKollElem = 2;
    int eatPosX = 0;
    int eatPosY = 0;
    
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
    protected void pauseApp() {
    }
    
    protected void startApp() {
        // On resume the game is already set up and its thread still runs.
        if (gameCycle.isAlive()) {
            return;
        }
        // * * * * *кнопки* * * * *
        gameForm.addCommand(left);
        gameForm.addCommand(right);
        gameForm.setCommandListener(this);
        // * * * * *окно* * * * *
        initArea();//заполнение массива игровой зоны фоном
        v.addElement(new SnakeElem(snakeElem, endX, endY));//хвост
        v.addElement(new SnakeElem(snakeElem, beginX, beginY));//голова
        eatElem = genEat();//еда
        display.setCurrent(gameForm);
        gameCycle.start();
    }
    
    /**
     * Draws random cells until one holds background in gameArea, so it needs at least one
     * background cell to return; it also stores the position in eatPosX and eatPosY for vecToArr.
     */
    EatElem genEat() {
        eatPosX = rnd.nextInt(inRow);
        eatPosY = rnd.nextInt(inColumn);
        while (this.gameArea[eatPosY][eatPosX] != fon) {
            eatPosX = rnd.nextInt(inRow);
            eatPosY = rnd.nextInt(inColumn);
        }
        return new EatElem(eat, eatPosX, eatPosY);
    }
    
    void initArea() {
        for (int y = 0; y < inColumn; y++) {
            for (int x = 0; x < inRow; x++) {
                this.gameArea[y][x] = fon;
            } //текущей координате отвечает один элемент(ячейка) массива
        }
    }
    
    public void run() {
        while (true) {
            // Set to 1 when this step eats food, which skips moving the tail and advancing
            // vectorPos.
            int eat = 0;
            // Locked together with commandAction, so a turn cannot change directX and directY
            // between these two reads.
            synchronized (this) {
                beginX = beginX + directX;
                beginY = beginY + directY;
            }
            // The bounds tests come first and || stops at the first true test, so gameArea is read
            // only with indexes inside the grid.
            if (beginX > (inRow - 1) //правый край
                    || beginX < 0 //левый край
                    || beginY > (inColumn - 1)//нижний
                    || beginY < 0 //верхний
                    || gameArea[beginY][beginX] == snakeElem) {        // само вкусал.
                //перемещение за границы//............................
                Alert gameOver = new Alert("Game Over \n "
                        + "Нельзя выползать из земли (за экран) "
                        + "и нельзя "
                        + "кусать самого себя. \n ExampleSoft, Sampletown, 2012.04.25");
                display.setCurrent(gameOver);
                // The alert closes after 2 seconds, and the thread sleeps for the same time before
                // ending the app.
                gameOver.setTimeout(2000);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                destroyApp(true);
                return;
            }
            // Eating inserts a new segment at the head cell just before the tail at vectorPos, where
            // the walk reaches it last, and leaves every old segment in place, so the snake grows by one.
            if (gameArea[beginY][beginX] == Main.eat) {
                v.insertElementAt(new SnakeElem(snakeElem, beginX, beginY), vectorPos++);
                snakeKollElem += 1;
                // New food is drawn while the head cell still holds the food character, so it
                // lands on a different cell.
                eatElem = genEat(); //генерация еды
                eat = 1;
            }
            if (eat == 0) {
                // Without food, the tail segment becomes the head: its old cell goes back to
                // background and it takes the new head coordinates, so the length stays the same.
                tail = (SnakeElem) v.elementAt(vectorPos);
                gameArea[tail.getY()][tail.getX()] = fon;
                tail.y = beginY;
                tail.x = beginX;
            }

            vecToArr();//переброс векторов в двумерный массив для отображения
            drawGame();//рисовка игрового поля
            
            // Moves on to the next-oldest segment and wraps to 0 after the last; with two segments
            // vectorPos runs 0, 1, 0.
            if (eat == 0) {
                if (vectorPos < (snakeKollElem - 1)) {
                    vectorPos++;
                } else {
                    vectorPos = 0;
                }
                
            }
            try {
                Thread.sleep(1000);//скорость (частота) перерисовки игрового поля
            } catch (InterruptedException e) {
            }
            
        }//while
    }
    
    /**
     * Writes each segment's character into its cell, then writes the food last so that its cell
     * shows the food; the vacated tail cell was already reset in run.
     */
    public void vecToArr() {
        for (int i = 0; i < v.size(); i++) {
            SnakeElem elem;
             if (v.elementAt(i) instanceof SnakeElem) {
                elem = (SnakeElem) v.elementAt(i);
                gameArea[elem.getY()][elem.getX()] = elem.getChar();
            }
        }//for
        this.gameArea[eatPosY][eatPosX] = eat;

        
    }
    
    /**
     * Clears the form and appends one string per grid row, so each frame replaces the previous
     * one; a 19 by 10 grid gives ten rows of 19 characters.
     */
    public void drawGame() {
        gameForm.deleteAll();
        String str = "";
        for (int y = 0; y < inColumn; y++) {
            for (int x = 0; x < inRow; x++) {
                str = str + gameArea[y][x];
            }
            gameForm.append(str);
            str = "";
        }
    }
    
    /**
     * Left turns counterclockwise on screen (up, left, down, right) and right turns clockwise;
     * exactly one direction component is nonzero, so one branch matches and each press turns by 90
     * degrees.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        if (c == left) {
            if (directY < 0) {
                directY = 0;
                directX = -1;
            } else if (directX < 0) {
                directX = 0;
                directY = 1;
            } else if (directY > 0) {
                directY = 0;
                directX = 1;
            } else if (directX > 0) {
                directX = 0;
                directY = -1;
            }
        }//if
        if (c == right) {
            if (directY < 0) {
                directY = 0;
                directX = 1;
            } else if (directX > 0) {
                directX = 0;
                directY = 1;
            } else if (directY > 0) {
                directY = 0;
                directX = -1;
            } else if (directX < 0) {
                directX = 0;
                directY = -1;
            }
        }
    }
}//main class
