/*
 * Drives the car list, the car editor, the brand picker and the wash screen's car choice against
 * the server. Cars are added through the editor or seeded with store.call on Orders/CarAdd, using
 * the logged-in user's uid and encrypted password. Editor rows sit in a ListView: row 0 opens a
 * popup with a plate field, row 1 starts BrandSelectActivity, and row 2 opens a popup list whose
 * choice is later shown as the car's colour. Activities are started by hand, so results from
 * picker screens are handed back with receiveResult.
 */
package com.sysania.bearcarwash;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sysania.bearcarwash.activity.BrandSelectActivity;
import com.sysania.bearcarwash.activity.EditCarInfoActivity;
import com.sysania.bearcarwash.activity.LoginActivity;
import com.sysania.bearcarwash.activity.MyCarActivity;
import com.sysania.bearcarwash.activity.WashCarActivity;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.model.BrandModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCarTest extends AppTestBase {

    /**
     * Builds a fresh row from the adapter instead of reading an on-screen child, so it reflects
     * the current data even before a layout pass.
     */
    private static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static void tap(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
    }

    /**
     * The application shadow tracks popups; this returns the most recent one.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * An empty plate leaves the popup open, as the test that follows checks.
     */
    private static void typePlate(ListView rows, String plate) {
        tap(rows, 0);
        View w = popup().getContentView();
        ((EditText) w.findViewById(R.id.plate_et)).setText(plate);
        w.findViewById(R.id.ensure).performClick();
    }

    private static String name(ListView list, int pos) {
        return ((BrandModel.Brand) list.getAdapter().getItem(pos)).getName();
    }

    /** Touches the index bar on the letter of the given cell (A=0 ... Z=25, #=26). */
    private static void touchIndex(BrandSelectActivity a, int action, int cell) {
        View bar = a.findViewById(R.id.sidebar);
        // Divides the bar's height into 27 equal cells and touches the middle of the chosen one.
        // On a 540 px bar, cell 3 gets y = 3.5 × 20 = 70. x = 5 keeps the touch inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, (cell + 0.5f) * bar.getHeight() / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addCar(String plate) {
        store.call("Orders/CarAdd", Map.of("uid", ConfigValue.userInfo.getUid(), "encryptpassword",
                ConfigValue.userInfo.getEncryptPassword(), "aliceplate", plate, "alicebrand", "奥迪",
                "alicemodel", "A4L", "alicecolor", "白色"));
    }

    /**
     * Waits for an exact count, so the same helper serves a first load, an added car and a delete.
     */
    private static ListView loaded(MyCarActivity cars, int count) {
        ListView list = cars.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void addPickEditListAndDeleteACar() {
        login("13905550001");
        ActivityController<MyCarActivity> controller = Robolectric.buildActivity(MyCarActivity.class).setup();
        MyCarActivity cars = controller.get();
        // The title's right button opens the editor for a new car.
        cars.findViewById(R.id.title_rigth_view).performClick();
        EditCarInfoActivity edit = start(EditCarInfoActivity.class, shadowOf(cars).getNextStartedActivity());
        ListView rows = edit.findViewById(R.id.listview);

        typePlate(rows, "");
        assertTrue(popup().isShowing());
        typePlate(rows, "京A12345");
        assertFalse(popup().isShowing());
        tap(rows, 2);
        tap((ListView) popup().getContentView().findViewById(R.id.listview), 1);
        assertEquals("黑色", text(row(rows, 2), R.id.Plate));
        // With the brand row still unset, saving is refused.
        assertEquals("车辆信息不完整", nextToast(() -> edit.findViewById(R.id.title_rigth_view).performClick()));

        tap(rows, 1);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        BrandSelectActivity brands = start(BrandSelectActivity.class, pick);
        ListView list = brands.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Touching cell 3 scrolls the list to that letter. Its first visible brand is picked, then
        // the first model in cartype_list, and the picker finishes with result code 1.
        touchIndex(brands, MotionEvent.ACTION_DOWN, 3);
        tap(list, list.getFirstVisiblePosition());
        tap((ListView) brands.findViewById(R.id.cartype_list), 0);
        assertEquals(1, shadowOf(brands).getResultCode());
        // Delivered by hand because the editor was started directly; row 1 then shows the brand
        // and model.
        shadowOf(edit).receiveResult(pick, 1, shadowOf(brands).getResultIntent());
        assertEquals("大众 朗逸", text(row(rows, 1), R.id.Plate));
        assertEquals("操作成功", nextToast(() -> edit.findViewById(R.id.title_rigth_view).performClick()));
        assertTrue(edit.isFinishing());

        // Resuming reloads the list from the server, which now holds the saved car.
        controller.pause().resume();
        ListView carList = loaded(cars, 1);
        // button2 opens the editor prefilled from the stored car.
        row(carList, 0).findViewById(R.id.button2).performClick();
        EditCarInfoActivity edit2 = start(EditCarInfoActivity.class, shadowOf(cars).getNextStartedActivity());
        ListView rows2 = edit2.findViewById(R.id.listview);
        assertEquals("大众 朗逸", text(row(rows2, 1), R.id.Plate));
        typePlate(rows2, "沪B999");
        assertEquals("操作成功", nextToast(() -> edit2.findViewById(R.id.title_rigth_view).performClick()));

        controller.pause().resume();
        // The row is rebuilt on each check so the wait sees the reloaded data.
        waitUntil(() -> text(row(carList, 0), R.id.Plate).equals("沪B999"));
        View car = row(carList, 0);
        assertEquals("大众 朗逸 黑色", text(car, R.id.BrandShow) + " " + text(car, R.id.Color));
        // button1 asks to delete the car. After confirmation and the toast, the list reloads to
        // empty.
        car.findViewById(R.id.button1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除成功", nextToast(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        loaded(cars, 0);
    }

    /** Brands come sorted by pinyin, the letter shows over the first brand of it, and the bar moves the list. */
    @Test
    public void brandIndexGroupsAndJumpsByLetter() {
        login("13905550002");
        BrandSelectActivity brands = start(BrandSelectActivity.class, null);
        ListView list = brands.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        StringBuilder shown = new StringBuilder();
        // For the first six rows, records each name and, when visible, its letter header. The
        // expected string shows "#" over the first entry and no header over further brands of a
        // letter already headed.
        for (int i = 0; i < 6; i++) {
            View header = row(list, i).findViewById(R.id.textView);
            shown.append(name(list, i)).append(header.getVisibility() == View.VISIBLE ? text(row(list, i), R.id.textView) : "").append(',');
        }
        assertEquals("4S精选#,奥迪A,宝马B,奔驰,本田,比亚迪,", shown.toString());

        touchIndex(brands, MotionEvent.ACTION_DOWN, 3);
        assertEquals("大众", name(list, list.getFirstVisiblePosition()));
        // Move events are handled like the down event; cells follow touchIndex, with A = 0, D = 3
        // and G = 6.
        touchIndex(brands, MotionEvent.ACTION_MOVE, 6);
        assertEquals("大众", name(list, list.getFirstVisiblePosition()));
        touchIndex(brands, MotionEvent.ACTION_MOVE, 0);
        assertEquals("奥迪", name(list, list.getFirstVisiblePosition()));
    }

    /** Booking a wash picks a car from the list: a row tap returns it with code 2. */
    @Test
    public void washCarPicksACarFromTheList() {
        login("13905550003");
        // Seeded straight through the store so that the list opened from the wash screen holds one
        // car.
        addCar("粤C11111");
        WashCarActivity wash = start(WashCarActivity.class, null);
        wash.findViewById(R.id.select_car).performClick();
        Intent pick = shadowOf(wash).getNextStartedActivity();
        // Opened with the wash screen's intent, the list treats a row tap as a choice: it finishes
        // with code 2 instead of opening the editor.
        MyCarActivity cars = start(MyCarActivity.class, pick);
        tap(loaded(cars, 1), 0);
        assertTrue(cars.isFinishing());
        assertEquals(2, shadowOf(cars).getResultCode());
        shadowOf(wash).receiveResult(pick, 2, shadowOf(cars).getResultIntent());
        // After receiveResult, the wash screen shows the chosen plate in carinfo.
        assertEquals("粤C11111", text(wash.getWindow().getDecorView(), R.id.carinfo));
    }

    /** Logged out goes to login, closing the loading dialog; a row tap opens the car, one without a model too; an edit the server refuses shows its message. */
    @Test
    public void loginAndServerRefusals() {
        MyCarActivity out = start(MyCarActivity.class, null);
        // Peeking does not consume the intent, so the next line can still read it.
        waitUntil(() -> shadowOf(out).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        BrandSelectActivity brandsOut = start(BrandSelectActivity.class, null);
        waitUntil(() -> shadowOf(brandsOut).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // its loading dialog

        login("13905550004");
        addCar("粤D22222");
        // This car has a brand but no model; the editor then shows the brand alone in row 1.
        store.call("Orders/CarAdd", Map.of("uid", ConfigValue.userInfo.getUid(), "encryptpassword",
                ConfigValue.userInfo.getEncryptPassword(), "aliceplate", "粤E3", "alicebrand", "大众")); // no model
        MyCarActivity cars = start(MyCarActivity.class, null);
        // Rows follow the order in which the cars were added here, so row 1 is the car without a
        // model.
        tap(loaded(cars, 2), 1);
        assertEquals("大众", text(row(start(EditCarInfoActivity.class, shadowOf(cars).getNextStartedActivity())
                .findViewById(R.id.listview), 1), R.id.Plate));
        tap(loaded(cars, 2), 0);
        EditCarInfoActivity edit = start(EditCarInfoActivity.class, shadowOf(cars).getNextStartedActivity());
        ListView rows = edit.findViewById(R.id.listview);
        assertEquals("粤D22222 奥迪 A4L 白色", text(row(rows, 0), R.id.Plate) + " "
                + text(row(rows, 1), R.id.Plate) + " " + text(row(rows, 2), R.id.Plate));
        // The first car is deleted while its editor is still open, so the save below gets the
        // server's refusal as a toast and the editor stays open.
        row(loaded(cars, 2), 0).findViewById(R.id.button1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(cars, 1);
        assertEquals("车辆不存在", nextToast(() -> edit.findViewById(R.id.title_rigth_view).performClick()));
        assertFalse(edit.isFinishing());
    }
}
