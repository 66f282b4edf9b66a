// Stand-in for the game's native library: serves PM2Activity's native methods the way
// ShadowSDLActivity serves SDLActivity's; see README.
package nativeengine;

import com.selrorio.rescuequest.PM2Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PM2Activity.class)
public class ShadowPM2Activity extends ShadowSDLActivity
{
	@Implementation protected static void onTwoFingerScrollGestureBegin() {record("onTwoFingerScrollGestureBegin");}
	@Implementation protected static void onTwoFingerScrollGestureMove(float VelocityX, float VelocityY) {record("onTwoFingerScrollGestureMove", VelocityX, VelocityY);}
	@Implementation protected static void onTwoFingerScrollGestureEnd() {record("onTwoFingerScrollGestureEnd");}
}
