/*
 * ImageView that spins itself with a Rotate3d animation from 0 to 360 degrees, lasting one second
 * and repeating forever at constant speed. Each constructor posts the start so that it runs after
 * layout, when getWidth returns the real width used for the centre. The animation is held in a
 * static field. The first view to run creates it, and later views reuse it with that first view's
 * centre.
 */
package solrinor.app.xfb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class Rotate3dImageView extends ImageView {	   
    public Rotate3dImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);        
        init(context);
    }
    
    public Rotate3dImageView(Context context, AttributeSet attrs) {
        super(context, attrs);        
        init(context);
    }

    public Rotate3dImageView(Context context) {
        super(context);        
        init(context);
    }   
    
    
    protected void init(Context context){   	       
    		post(new Runnable() {
				@Override
				public void run() {
					if(rotate3d == null){
						rotate3d = createRotate3dAnimation();
					}
					startAnimation(rotate3d);
				}
			});
    }   
    
    private static Rotate3d rotate3d;
    private Rotate3d createRotate3dAnimation(){
    	float centerX = getWidth()/2.0F;
    	Rotate3d rotation = new Rotate3d(0, 360, centerX, 0, 0, true);
    	rotation.setDuration(1000);
    	rotation.setRepeatCount(-1);// infinity
    	rotation.setInterpolator(new LinearInterpolator());
    	return rotation;
    }
}
