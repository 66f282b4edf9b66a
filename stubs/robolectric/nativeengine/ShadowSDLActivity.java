// Stand-in for the game's native library (its C/C++ engine): serves every native method of
// SDLActivity, recording each call as one line, its name and arguments, printed and kept in calls
// for tests and tries to read. It does nothing else; see README.
package nativeengine;

import com.selrorio.engine.SDLActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native engine's SDLActivity methods: each call only records one line, its name
 * and arguments, printed with a "native: " prefix and appended to calls, and has no effect on the
 * engine.
 */
@Implements(SDLActivity.class)
public class ShadowSDLActivity extends ShadowActivity
{
	public static final List<String> calls = new ArrayList<String>();
	
	static void record(String name, Object... args)
	{
		// For example, record("nativeCommitText", "hi", 1) yields "nativeCommitText(hi, 1)", and a
		// call with no arguments yields "name()".
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "" : ", ").append(args[i]);
		call.append(')');
		System.out.println("native: " + call);
		calls.add(call.toString());
	}
	
	@Implementation protected static void onNativeKeyDown(int keycode) {record("onNativeKeyDown", keycode);}
	@Implementation protected static void onNativeKeyUp(int keycode) {record("onNativeKeyUp", keycode);}
	@Implementation protected static void nativeBackKey() {record("nativeBackKey");}
	@Implementation protected static void nativeCommitText(String text, int newCursorPosition) {record("nativeCommitText", text, newCursorPosition);}
	@Implementation protected static void nativeAddJSONCallback(String name, String json) {record("nativeAddJSONCallback", name, json);}
	@Implementation protected static void nativeNoDownloadRequired() {record("nativeNoDownloadRequired");}
	@Implementation protected static void nativeDownloadComplete() {record("nativeDownloadComplete");}
	@Implementation protected static void nativeCantDownload() {record("nativeCantDownload");}
	@Implementation protected static void nativeDownloadProgress(float progress) {record("nativeDownloadProgress", progress);}
	@Implementation protected static void onNativeFacebookChanged(int state) {record("onNativeFacebookChanged", state);}
	@Implementation protected static void NativeFacebookAchievRequestComplete(int success) {record("NativeFacebookAchievRequestComplete", success);}
	@Implementation protected static void NativeFacebookPostScoreRequestComplete(int success) {record("NativeFacebookPostScoreRequestComplete", success);}
	@Implementation protected static void NativeFacebookPostStoryRequestComplete(int success) {record("NativeFacebookPostStoryRequestComplete", success);}
	@Implementation protected static void NativeFacebookFrindsNumber(int count) {record("NativeFacebookFrindsNumber", count);}
	@Implementation protected static void NativeSetFacebookUserData(String id, String name, String firstName, String pictureUrl) {record("NativeSetFacebookUserData", id, name, firstName, pictureUrl);}
	@Implementation protected static void NativePurchaseCallback(int success, String orderId) {record("NativePurchaseCallback", success, orderId);}
}
