/*
 * Stand-in for the interface the data binding annotation processor generates in every app (it is
 * in no served library). The app binds no layouts through binding adapters, so the generated
 * interface would be empty too. DataBinderMapper, DataBindingUtil and both DataBinderMapperImpl
 * classes name it.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
