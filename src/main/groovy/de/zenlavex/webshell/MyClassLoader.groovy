package de.zenlavex.webshell

import java.security.CodeSource
import org.codehaus.groovy.ast.ClassNode
import org.codehaus.groovy.classgen.GeneratorContext
import org.codehaus.groovy.control.CompilationUnit
import org.codehaus.groovy.control.CompilerConfiguration
import org.codehaus.groovy.control.Phases
import org.codehaus.groovy.control.SourceUnit

/**
 * GroovyClassLoader that runs its visitor over every class of each script it parses, once the
 * variable scopes are resolved.
 */
class MyClassLoader extends GroovyClassLoader {
    /** The $VariableVisitor, reset for each compilation. */
    def visitor

    @Override
    protected CompilationUnit createCompilationUnit(CompilerConfiguration config, CodeSource source) {
        def unit = super.createCompilationUnit(config, source)
        visitor.unbound.clear()
        unit.addPhaseOperation({ SourceUnit sourceUnit, GeneratorContext context, ClassNode classNode ->
            visitor.visitClass(classNode)
        } as CompilationUnit.IPrimaryClassNodeOperation, Phases.CANONICALIZATION)
        unit
    }
}
