/*
 * Manages user accounts: listing users, logging in and out, and registering. Login state lives in
 * the session: session.user holds the signed-in User, and logout clears it. A login request
 * carrying neither credential stores the requested destination in the session, and a later
 * successful login redirects there. Registration stores a BCrypt hash, which login checks the
 * submitted password against.
 */
package de.zenlavex.webshell.controllers

import de.zenlavex.webshell.models.User
import org.mindrot.jbcrypt.BCrypt

class UserController {
    
    /**
     * With no max given, ten users are listed per page; any caller-supplied sort is always
     * replaced by name.
     */
    def index = { 
        if(!params.max) { params.max = 10 }
        params.sort = "name"
        [ users : User.list( params ) ]
    }
    
    def login = {
        def login = params.login 
        def password = params.password
        if(login == null && password == null)
        {
            // A request with neither login nor password counts as a first visit and only shows the
            // form.
            if(params.destination){
                session.destination = params.destination
            }
            render(view:"login")
            return 
        }
        def user = User.findByName(login)
        if(user)
        {
            // A login given without a password lands in the incorrect-password branch.
            if( password != null && BCrypt.checkpw(password, user.passwordHash) )
            {
                def destination = session.destination
                session.user = user
                
                if(destination)
                {
                    // The saved destination is used once; clearing it sends later logins to "/".
                    session.destination = null
                } else {
                    destination = "/"
                }
                redirect(uri:destination)                
            } else {
                render(view:"login", model:[message:"Password incorrect", color:"red"])
                return
            }
        } else {
            render(view:"login", model:[message:"User not found", color:"red"])        
        }
    }  
    
    def logout = {
         session.user = null
        redirect(controller:"home") 
    }
    
    def register = {
        def login = params.login 
        def password = params.password
        def passwordConfirmation = params.passwordConfirmation
        if(login == null){render(view:"register")}
        else if(password.trim().length() < 1 || passwordConfirmation.trim().length() < 1) {
            render(view:"register", model:[message:"Password can\'t be blank", color:"red"])        
        } else if (!password.equals(passwordConfirmation)){
            render(view:"register", model:[message:"Passwords don\'t match", color:"red"])            
        } else {        
            // gensalt makes a fresh salt per user; it is kept inside the hash string that checkpw
            // reads at login.
            def user = new User(name:login, passwordHash:BCrypt.hashpw(password, BCrypt.gensalt()))
            if( !user.save() ) {
                // The unsaved user goes back to the form so its validation errors can be shown.
                render(view:"register", model:[ invalidUser : user ])           
            } else {
                render(view:"login", model:[message:"User successfully created", color:"white"])                       
         }   
        } 
    }
}
