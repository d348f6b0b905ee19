package condlist;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.example.trade.PageButtonListener;

import com.example.mystruct.QHCond;
import com.example.trade.AppGlobals.AppState;
import com.example.trade.CondFocusListener;
import com.example.trade.ItemRenderer;
import com.example.trade.QHChiCang;
import com.example.trade.QH_Comm_ListView;
import com.example.trade.R;

/**
 * Rows of a position's stop-loss/take-profit dialog (QHChiCang.showStopDialog, st_winlost): row
 * number, quantity, stop-loss price and take-profit price. Each field carries its QHCond as tag and
 * CondFocusListener saves it when the field loses focus. The delete control asks first
 * (PageButtonListener mode 2), then MultiActionClickListener mode 0 removes the row.
 */
public final class CondListItemHolder implements ItemRenderer {
    public final QHChiCang chiCang;
    public final QH_Comm_ListView listView;
    /** The position's available quantity, which the rows' quantities add up to. */
    public final int position;

    public CondListItemHolder(QHChiCang chiCang, QH_Comm_ListView listView, int position) {
        this.chiCang = chiCang;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public int getLayoutId() {
        return AppState.showMode == 0 ? R.layout.st_winlostitem_b : R.layout.st_winlostitem_w;
    }

    @Override
    public void bindView(View view, Object data) {
        QHCond cond = (QHCond) data;
        // the row's hints come from its layout, which the adapter does not translate
        AppState.applyTheme(view);
        // checkmode2 holds the price digits of the position's market; unset prices stay empty.
        String format = "%." + cond.checkmode2 + "f";
        ((TextView) view.findViewById(R.id.st_item_no)).setText("" + (cond.time + 1));

        EditText num = (EditText) view.findViewById(R.id.st_item_num);
        num.setTag(cond);
        num.setText("" + cond.num);
        num.setOnFocusChangeListener(new CondFocusListener(this, 0));

        EditText loss = (EditText) view.findViewById(R.id.st_item_loss);
        loss.setTag(cond);
        loss.setText(cond.price1 > 0.0001 ? String.format(format, cond.price1) : "");
        loss.setOnFocusChangeListener(new CondFocusListener(this, 1));

        EditText win = (EditText) view.findViewById(R.id.st_item_win);
        win.setTag(cond);
        win.setText(cond.price2 > 0.0001 ? String.format(format, cond.price2) : "");
        win.setOnFocusChangeListener(new CondFocusListener(this, 2));

        TextView del = (TextView) view.findViewById(R.id.st_item_del);
        del.setText(AppState.translate("删除"));
        del.setTag(cond);
        del.setOnClickListener(new PageButtonListener(2, this));
    }

    @Override
    public boolean matches(Object a, Object b) {
        return a == b;
    }
}
