package app.solver.row;

import androidx.constraintlayout.solver.SolverVariable;
import androidx.constraintlayout.solver.Cache;

public class RowVariableDecrementer extends androidx.constraintlayout.solver.ArrayRow {
    public RowVariableDecrementer(Cache cb) {
        super(cb);
    }

    /*
     * Runs the base handling, then lowers the variable's counter by one.
     */
    @Override
    public void addError(SolverVariable v) {
        super.addError(v);
        // Runs after the base call, so the base handling still sees the counter before it drops.
        v.usageInRowCount--;
    }
}
