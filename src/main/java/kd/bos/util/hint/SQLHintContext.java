/*
 * Keeps a per-thread chain of SQL hint strings: each factory call builds a context that records
 * the thread's current context as its parent and becomes current, and close makes that parent
 * current again, so contexts should be closed in reverse order of creation, as try-with-resources
 * does.
 */
package kd.bos.util.hint;

import kd.bos.util.ThreadLocals;

// context可以嵌套，以最内层为当前生效的context
public class SQLHintContext implements AutoCloseable {
    private SQLHintContext parent;
    private String hint;

    private static final ThreadLocal<SQLHintContext> thCtx = ThreadLocals.create();

    private SQLHintContext(String hint) {
        // The current context must be read before the set below, or parent would point to this
        // object itself.
        this.parent = thCtx.get();
        this.hint = hint;
        thCtx.set(this);
    }

    public static SQLHintContext createQingHint() {
        return createHint(HintComment.QING_HINT);
    }

    public static SQLHintContext createQueryAnalyzerHint() {
        return createHint(HintComment.QUERY_ANALYZER_HINT);
    }

    public static SQLHintContext createDBReadOnlyHint() {
        return createHint(HintComment.DB_READ_ONLY_HINT);
    }

    private static SQLHintContext createHint(HintComment hint) {
        return new SQLHintContext(hint.getHint());
    }

    public static SQLHintContext get() {
        return thCtx.get();
    }

    public SQLHintContext getParent() {
        return parent;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public void close() {
        if (parent == null) {
            // Closing the outermost context removes the thread's entry instead of leaving this
            // closed context current.
            thCtx.remove();
        } else {
            thCtx.set(parent);
        }
    }

    enum HintComment {
        QING_HINT("/*qing*/"),
        QUERY_ANALYZER_HINT("/*query_analyzer*/"),
        DB_READ_ONLY_HINT("/*read_only*/");
        String hint;

        HintComment(String hint) {
            this.hint = hint;
        }

        String getHint() {
            return hint;
        }
    }
}
