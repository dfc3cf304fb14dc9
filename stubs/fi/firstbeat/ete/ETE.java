package fi.firstbeat.ete;

/**
 * Stand-in for the proprietary Firstbeat ETE analysis engine (not available here). It analyses
 * nothing: every input and parameter set is accepted (1) and no result is ever ready (GetResult 0).
 */
public class ETE {

    public int AnalyzerStruct(FBTinput input) {
        return 1;
    }

    public int GetResult(ETEresults results) {
        return 0;
    }

    public String ETEVersion() {
        return "stand-in";
    }

    public int SetParameters(FBTvars vars, int isChangeSession) {
        return 1;
    }
}
