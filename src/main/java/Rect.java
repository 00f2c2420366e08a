/**
 * Pixel rectangle kept as left, top, width and height, with right and bottom derived by addition.
 * contains counts both edges as inside, while intersects treats rectangles meeting only at this
 * one's bottom or right edge as apart but at its top or left edge as touching.
 */
class Rect
{
    int left, top, width, height;

    public Rect()
    {
    	left = top = width = height = 0;
    }
    
    public Rect (int theLeft, int theTop, int theWidth, int theHeight)
    {
        left   = theLeft;
        top    = theTop;
        width  = theWidth;
        height = theHeight;
    }
    
    public int right () 
    {
    	return (left + width); 
    }
    
    public int bottom () 
    {
    	return (top + height); 
    }

    public boolean contains (int x, int y)
    {
    	return (x >= left && x <= right() &&
    			y >= top  && y <= bottom());
    }
	
    public boolean intersects (Rect r)
    {
        if (bottom() <= r.top) return false;
        if (top > r.bottom()) return false;
        if (right() <= r.left) return false;
        if (left > r.right()) return false;

        return true;
    }
}
