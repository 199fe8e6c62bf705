/*
 * Circle geometry for wheel items: a center and radius with a point-containment test, a bounding
 * rectangle, and angle helpers that treat y as growing downward.
 */
package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

public class Circle
{
	float x;
	float y;
	float radius;


	Circle() {

	}
	
	Circle(float x, float y, float radius) {
		this.x = x;
		this.y = y;
		this.radius = radius;
	}
	
	float angleDegreesTo(float x, float y) {
		return (float) Math.toDegrees(angleTo(x, y));
	}
	
	float angleTo(float x, float y) {
		// The y difference is reversed to counter a downward y axis, so a point straight above the
		// center gives 90 degrees.
		return (float) Math.atan2(this.y - y, x - this.x);
	}
	
	boolean containsPoint(float x, float y) {
		float dX = this.x - x;
		float dY = this.y - y;
		return dX * dX + dY * dY <= radius * radius;
	}
	
	Rect getBounds() {
		float left = x - radius;
		float top = y - radius;
		float right = x + radius;
		float bottom = y + radius;
		 return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}
	 /**
	  * Returns fromAngle minus toAngle, folded once by 360 into the -180 to 180 range; going from
	  * 350 to 10 gives 340, which becomes -20.
	  */
	 static float shortestAngleDelta(float fromAngle, float toAngle) {
	        float angle0 = fromAngle - toAngle;
	        
	        if (angle0 > 180.0f) {
	        	angle0 -= 360.0f;
	        }
	        else if (angle0 < -180.0f) {
	        	angle0 += 360.0f;
	        }
	        
	        return angle0;
	    }
	 static int wrapIndex(int index, int count) {
	        if (index < 0) {
	            // For negative indices a multiple of count is added; with index -1 and count 5,
	            // floor(-0.2) is -1, so the result is -1 + 5 = 4.
	            return index + (int) Math.floor((float) index / count) * -1 * count;
	        }
	        else {
	            return index % count;
	        }
	    }

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	public float getRadius() {
		return radius;
	}

	@Override
	public String toString() {
		return "Radius: " + radius + " X: " + x + " Y: " + y ;
	}

}
