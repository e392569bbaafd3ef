// Stand-in for the data binding library's DataBindingComponent: the (here empty) set of binding
// adapters handed to generated bindings.
package androidx.databinding;

public interface DataBindingComponent {
}
