/**
 * Marks the food cell, passing its character and position unchanged to SnakeElem.
 */
public class EatElem extends SnakeElem {

    public EatElem(char ch, int x, int y) {
        super(ch, x, y);
    }
}
