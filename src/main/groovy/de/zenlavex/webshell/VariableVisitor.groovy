package de.zenlavex.webshell

import org.codehaus.groovy.ast.ClassCodeVisitorSupport
import org.codehaus.groovy.ast.DynamicVariable
import org.codehaus.groovy.ast.expr.VariableExpression
import org.codehaus.groovy.control.SourceUnit

/**
 * Collects the names a parsed script uses without declaring them, i.e. the variables that
 * would be resolved through the script's binding.
 */
class VariableVisitor extends ClassCodeVisitorSupport {
    /** Names of the unbound variables found since the last reset. */
    def unbound = [] as LinkedHashSet

    @Override
    void visitVariableExpression(VariableExpression expression) {
        if (expression.accessedVariable instanceof DynamicVariable) {
            unbound << expression.name
        }
        super.visitVariableExpression(expression)
    }

    @Override
    protected SourceUnit getSourceUnit() {
        null
    }
}
