var ioc = {
    // the one service unbound to a model, for every @Inject BaseService baseService
    baseService: {
        type: "io.v.nutz.base.service.impl.BaseServiceImpl",
        args: [{refer: "dao"}]
    },
    // the uploads of the actions that take @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    fileUpload: {
        type: "org.nutz.mvc.upload.UploadAdaptor",
        singleton: false,
        args: ["target/upload-tmp"]
    }
};
