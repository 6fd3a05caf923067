/*
 * Builds LoginViewModel for ViewModelProvider, because its constructor needs a repository. Each
 * create call makes a new LoginDataSource and passes it to LoginRepository.getInstance. Any other
 * class is rejected with IllegalArgumentException.
 */
package com.quaronix.wepware.auth.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts LoginViewModel itself or any of its supertypes. The cast to T
        // is unchecked.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(com.quaronix.wepware.login.data.LoginRepository.getInstance(new com.quaronix.wepware.login.data.LoginDataSource()));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
