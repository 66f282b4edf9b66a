// The program's start on the device stand-in (Robolectric): launches PM2Activity (create, start,
// resume), types the text of -Dtype on its soft keyboard, then pauses, stops and destroys it. The
// native-engine stand-in prints each call that reaches native code; see README.
package nativeengine;

import android.view.inputmethod.EditorInfo;

import com.selrorio.rescuequest.PM2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start()
	{
		ActivityController<PM2Activity> controller = Robolectric.buildActivity(PM2Activity.class).setup();
		System.out.println("PM2Activity started and resumed");
		String text = System.getProperty("type", "");
		if (!text.isEmpty())
			controller.get().getWindow().getDecorView().findFocus().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		controller.pause().stop().destroy();
		System.out.println("PM2Activity paused, stopped and destroyed");
	}
}
