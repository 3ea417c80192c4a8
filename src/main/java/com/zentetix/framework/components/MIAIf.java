/*
 * Compares two integer operands with a relational operator chosen by name in the component args.
 * Integer.MIN_VALUE marks an operand that has not been set yet. The operands come from the args
 * or, when those are missing, from "setLhs" and "setRhs" messages. On "evaluate", the comparison
 * is run with EvalEx and an "emit" message goes to "nodata_loader" when it is true or to
 * "list_loader" when it is false. The operands are then reloaded from the args.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.models.MessageModel;
import com.udojava.evalex.Expression;

import java.math.BigDecimal;

public class MIAIf extends MIABaseComponent {

    private String condition = "";
    /**
     * Because MIN_VALUE is the "unset" marker, an operand that really equals Integer.MIN_VALUE
     * cannot be told apart from a missing one.
     */
    private int lhs = Integer.MIN_VALUE;
    private int rhs = Integer.MIN_VALUE;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If "args" is absent, optJSONObject gives null and the call throws. The exception is
            // caught, condition stays "", and the mapping below turns it into "NONE".
            this.condition = getComponent().optJSONObject("args").optString("condition");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The value is parsed as a float and then truncated, so "3.7" becomes 3 and "-2.5"
            // becomes -2. A missing key gives "", which fails to parse and leaves lhs at
            // MIN_VALUE.
            this.lhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.rhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Maps operator names to EvalEx operators. Any other name becomes "NONE", which evaluate
        // skips.
        if (condition.equalsIgnoreCase("equal")) {
            condition = "==";
        } else if (condition.equalsIgnoreCase("nequal")) {
            condition = "!=";
        } else if (condition.equalsIgnoreCase("great")) {
            condition = ">";
        } else if (condition.equalsIgnoreCase("gequal")) {
            condition = ">=";
        } else if (condition.equalsIgnoreCase("less")) {
            condition = "<";
        } else if (condition.equalsIgnoreCase("lequal")) {
            condition = "<=";
        } else {
            condition = "NONE";
        }

        //Notify MIA theres is no more work to do
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {

    }

    @Override
    public Object onMessageRecived(String uid, String name, Object message) {

        MessageModel msg = new MessageModel();
        if (message instanceof MessageModel) {
            msg = (MessageModel) message;
        }

        String trigger_event = msg.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("evaluate")) {
            // Nothing is evaluated or emitted unless both operands are set and the operator is
            // known.
            if (lhs != Integer.MIN_VALUE && rhs != Integer.MIN_VALUE && !condition.equals("NONE")) {

                // With lhs 5, rhs 3 and ">", the expression string is "5>3", which evaluates to 1.
                Expression expression = new Expression(lhs + condition + rhs);
                BigDecimal result = expression.eval();

                // A true comparison gives a non-zero result, so "5>3" sends to nodata_loader,
                // while "5<3" gives 0 and sends to list_loader.
                if (result.intValue() != 0) {

                    MessageModel emit = new MessageModel();
                    emit.setTrigger_event("emit");

                    getDispatcher().dispatchMessageByComponentId("nodata_loader", emit);

                } else {

                    MessageModel emit = new MessageModel();
                    emit.setTrigger_event("emit");

                    getDispatcher().dispatchMessageByComponentId("list_loader", emit);

                }

                // After each evaluation, an operand that has no numeric arg goes back to
                // MIN_VALUE, so the next setLhs or setRhs message can fill it again.
                try {
                    this.lhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs"));
                } catch (Exception ex) {
                    lhs = Integer.MIN_VALUE;
                }

                try {
                    this.rhs = (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs"));
                } catch (Exception ex) {
                    rhs = Integer.MIN_VALUE;
                }

            }
        } else  if (trigger_event.equalsIgnoreCase("setLhs")) {

            // A value is taken only while lhs is unset, so the args or an earlier message win. A
            // non-numeric message throws NumberFormatException to the caller.
            if (msg.getMessage() != null && lhs == Integer.MIN_VALUE) {
                lhs = Float.valueOf(msg.getMessage().toString()).intValue();
            }

        } else  if (trigger_event.equalsIgnoreCase("setRhs")) {

            if (msg.getMessage() != null && rhs == Integer.MIN_VALUE) {
                rhs = Float.valueOf(msg.getMessage().toString()).intValue();
            }

        } else  if (trigger_event.equalsIgnoreCase("whichOne")) {

            // The first unset operand is reported, "lhs" before "rhs". The reply is null when both
            // are set.
            if (lhs == Integer.MIN_VALUE) {
                return "lhs";
            } else if (rhs == Integer.MIN_VALUE) {
                return "rhs";
            }
        }

        return null;
    }
}
