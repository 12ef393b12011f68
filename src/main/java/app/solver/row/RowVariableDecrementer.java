package app.solver.row;

import androidx.constraintlayout.solver.SolverVariable;
import androidx.constraintlayout.solver.c_2;

public class RowVariableDecrementer extends androidx.constraintlayout.solver.b_2 {
    public RowVariableDecrementer(c_2 cb) {
        super(cb);
    }

    /*
     * Runs the base handling, then lowers the variable's counter by one.
     */
    @Override
    public void b(SolverVariable v) {
        super.b(v);
        // Runs after the base call, so the base handling still sees the counter before it drops.
        v.j += -1;
    }
}
