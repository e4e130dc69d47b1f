package pl.renmenia.rmgastromobile;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServiceEditActivity_ViewBinding implements Unbinder {
    private ServiceEditActivity target;

    @UiThread
    public ServiceEditActivity_ViewBinding(ServiceEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ServiceEditActivity_ViewBinding(ServiceEditActivity target, View source) {
        this.target = target;

        target.mlab_Service_descrption = Utils.findRequiredViewAsType(source, R.id.lab_Service_descrption, "field 'mlab_Service_descrption'", TextView.class);
        target.mlab_Service_resolution = Utils.findRequiredViewAsType(source, R.id.lab_Service_resolution, "field 'mlab_Service_resolution'", TextView.class);
        target.mlabel_u_damage = Utils.findRequiredViewAsType(source, R.id.label_u_damage, "field 'mlabel_u_damage'", TextView.class);
        target.mlabel_u_cause = Utils.findRequiredViewAsType(source, R.id.label_u_cause, "field 'mlabel_u_cause'", TextView.class);
        target.mlabel_u_measurement = Utils.findRequiredViewAsType(source, R.id.label_u_measurement, "field 'mlabel_u_measurement'", TextView.class);
        target.mlabel_u_findings = Utils.findRequiredViewAsType(source, R.id.label_u_findings, "field 'mlabel_u_findings'", TextView.class);
        target.mlabel_u_condition = Utils.findRequiredViewAsType(source, R.id.label_u_condition, "field 'mlabel_u_condition'", TextView.class);
        target.mlab_ScrollView = Utils.findRequiredViewAsType(source, R.id.lab_ScrollView, "field 'mlab_ScrollView'", ScrollView.class);
        target.mlabel_financial_data = Utils.findRequiredViewAsType(source, R.id.label_financial_data, "field 'mlabel_financial_data'", Spinner.class);
    }

    @Override
    public void unbind() {
        ServiceEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mlab_Service_descrption = null;
        target.mlab_Service_resolution = null;
        target.mlabel_u_damage = null;
        target.mlabel_u_cause = null;
        target.mlabel_u_measurement = null;
        target.mlabel_u_findings = null;
        target.mlabel_u_condition = null;
        target.mlab_ScrollView = null;
        target.mlabel_financial_data = null;
    }
}
