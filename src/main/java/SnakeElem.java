/**
 * One cell of the snake on the board: its character and its column x and row y.
 */
public class SnakeElem {

    public int x;
    public int y;
    char ch;

    /**
     * Takes the character first, then column x and row y.
     */
    public SnakeElem(char ch, int x, int y) {
        this.ch = ch;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public char getChar() {
        return ch;
    }
}
