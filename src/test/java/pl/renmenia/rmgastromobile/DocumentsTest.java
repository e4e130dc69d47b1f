package pl.renmenia.rmgastromobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.Data;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /** Logs the technician in and picks the first company (C10001, CZ) as MainActivity asks. */
    private static MainActivity tech() {
        MainActivity main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        ListView list = company.findViewById(R.id.companyPanel);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.returnResult(main, company);
        return main;
    }

    /** DocumentActivity as ServiceActivity (callID) or OpportunityActivity (OpprId) starts it. */
    private static DocumentActivity document(String objType, String docEntry, String docNum, String idKey, int id) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DocumentActivity.class);
        intent.putExtra("ObjType", objType);
        intent.putExtra("DocEntry", docEntry);
        intent.putExtra("DocNum", docNum);
        if (docEntry.equals("0")) {
            intent.putExtra("CardCode", "K1001");
            intent.putExtra("CardName", "Hotel Zlata Husa");
        }
        intent.putExtra(idKey, id);
        intent.putExtra("BoxList", "1,2");
        intent.putExtra("Warranty", "N");
        intent.putExtra("GroupNum", "-1");
        DocumentActivity doc = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        Host.settle();
        return doc;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void e1_newSalesOrderWithPickedItemIsSavedAndReloaded() {
        MainActivity main = tech();
        DocumentActivity doc = document("17", "0", "", "callID", 1001);
        assertEquals("K1001", text(doc, R.id.lab_CardCode));

        shadowOf(doc).clickMenuItem(R.id.action_add);
        ShadowActivity.IntentForResult pick = shadowOf(doc).getNextStartedActivityForResult();
        assertEquals(ItemsActivity.class.getName(), pick.intent.getComponent().getClassName());
        Intent item = new Intent().putExtra("ItemCode", "CB-1100").putExtra("ItemName", "Combi steamer 10 x GN 1/1")
                .putExtra("SuppCatNum", "RAT-ICP-101E").putExtra("OnHand", "3").putExtra("OnStock", "3")
                .putExtra("WhsCode", "01").putExtra("Price", "100.00").putExtra("Currency", "CZK")
                .putExtra("Rate", "21.00").putExtra("InvntItem", "Y");
        shadowOf(doc).receiveResult(pick.intent, Activity.RESULT_OK, item);
        Host.settle();

        DocumentPositionActivity line = Host.next(doc, DocumentPositionActivity.class);
        assertEquals("RAT-ICP-101E", text(line, R.id.lab_SuppCatNum));
        assertEquals("10.00", text(line, R.id.lab_DiscPrcnt));
        shadowOf(line).clickMenuItem(R.id.action_save);
        Host.returnResult(doc, line);
        assertEquals("90.00", text(doc, R.id.lab_DocTotalNoVat));

        ((EditText) doc.findViewById(R.id.lab_NumAtCard)).setText("PO-77");
        shadowOf(doc).clickMenuItem(R.id.action_save);
        Host.waitUntil("saved", doc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(doc).getResultCode());

        Map<String, String> saved = Data.find("documents", "NumAtCard", "PO-77");
        assertEquals("17003", Data.get(saved, "DocNum"));
        assertEquals("1001", Data.get(saved, "callID"));
        DocumentActivity again = document("17", Data.get(saved, "DocEntry"), "17003", "callID", 1001);
        assertEquals("PO-77", text(again, R.id.lab_NumAtCard));
        assertEquals("90.00", text(again, R.id.lab_DocTotalNoVat));
        ListView lines = again.findViewById(R.id.documentPositions);
        assertEquals(1, lines.getAdapter().getCount());
    }
}
